package ro.dornevik.main.helpers.network;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds a multipart body of form fields and files. The body goes out through
 * ApiRequest.RequestBuilder.post or put, which sign and send it like any other request. While the
 * body is written, the listener hears the file bytes written so far and their share of all the
 * files' bytes in percent, on the thread that sends the request.
 */
public class MultipartRequest {
    public static final MediaType TYPE_FORM_DATA = MediaType.parse("multipart/form-data");

    public interface UploadProgressListener {
        void onProgress(long uploadedBytes, int percent);
    }

    private static final byte[] CRLF = {'\r', '\n'};

    private final UploadProgressListener listener;
    private final String boundary = UUID.randomUUID().toString();
    /** Each part is its header bytes followed by either value bytes or a file body. */
    private final ArrayList<byte[]> headers = new ArrayList<>();
    private final ArrayList<Object> contents = new ArrayList<>();
    private MediaType type = TYPE_FORM_DATA;
    private long filesLength = 0;

    /**
     * @param listener hears the upload progress; null for none
     */
    public MultipartRequest(UploadProgressListener listener) {
        this.listener = listener;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    public void addField(String name, String value) {
        headers.add(partHeader("form-data; name=" + quoted(name), null));
        contents.add(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The file's progress is reported through this request's listener from now on.
     */
    public void addFile(String name, String fileName, FileRequestBody body) {
        headers.add(partHeader("form-data; name=" + quoted(name) + "; filename=" + quoted(fileName), body.contentType()));
        contents.add(body);

        final long writtenBefore = filesLength;
        filesLength += body.contentLength();
        body.setListener(new FileRequestBody.ProgressListener() {
            @Override
            public void onProgress(long progress) {
                if (listener == null) return;
                long uploaded = writtenBefore + progress;
                listener.onProgress(uploaded, filesLength > 0 ? (int) (uploaded * 100 / filesLength) : 100);
            }
        });
    }

    public RequestBody build() {
        final MediaType contentType = MediaType.parse(type + "; boundary=" + boundary);
        final byte[] closing = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        final ArrayList<byte[]> partHeaders = new ArrayList<>(headers);
        final ArrayList<Object> partContents = new ArrayList<>(contents);

        return new RequestBody() {
            @Override
            public long contentLength() {
                long length = closing.length;
                for (int i = 0; i < partHeaders.size(); i++) {
                    Object content = partContents.get(i);
                    long contentLength = content instanceof byte[] ? ((byte[]) content).length : ((FileRequestBody) content).contentLength();
                    length += partHeaders.get(i).length + contentLength + CRLF.length;
                }
                return length;
            }

            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public void writeTo(okio.BufferedSink sink) throws IOException {
                for (int i = 0; i < partHeaders.size(); i++) {
                    sink.write(partHeaders.get(i));
                    Object content = partContents.get(i);
                    if (content instanceof byte[])
                        sink.write((byte[]) content);
                    else
                        ((FileRequestBody) content).writeTo(sink);
                    sink.write(CRLF);
                }
                sink.write(closing);
            }
        };
    }

    /**
     * The boundary line, the part's headers and the blank line that ends them.
     */
    private byte[] partHeader(String disposition, MediaType contentType) {
        String header = "--" + boundary + "\r\n"
                + "Content-Disposition: " + disposition + "\r\n";
        if (contentType != null)
            header += "Content-Type: " + contentType + "\r\n";
        return (header + "\r\n").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A quoted parameter value; quotes and line breaks inside are percent-encoded.
     */
    private static String quoted(String value) {
        return "\"" + value.replace("\n", "%0A").replace("\r", "%0D").replace("\"", "%22") + "\"";
    }
}
