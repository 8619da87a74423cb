/*
 * A request body that streams a file to OkHttp in reads of up to 2048 bytes. It flushes after each
 * read and reports the running byte count to an optional ProgressListener. Content length comes
 * from the file and content type from the constructor.
 */
package ro.dornevik.main.helpers.network;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Source;

public class FileRequestBody extends RequestBody
{

    private final MediaType contentType;
    private final File file;


    public interface ProgressListener {
        void onProgress(long progress);
    }

    private ProgressListener listener;

    //CONSTRUCTOR
    public FileRequestBody(final MediaType contentType, final File file)
    {
        this.file = file;
        this.contentType = contentType;
    }

    @Override
    public long contentLength() {
        // File.length returns 0 for a file that does not exist.
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(final okio.BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = okio.Okio.source(file);
            long total = 0;
            long read;

            // Each read moves at most 2048 bytes into the sink's buffer, and flush pushes them on.
            // A 5000-byte file therefore reports 2048, 4096 and 5000 on the thread writing the
            // body.
            while ((read = source.read(sink.buffer(), 2048)) != -1) {
                total += read;
                sink.flush();
                if (listener != null) listener.onProgress(total);
            }
        } finally {
            okhttp3.internal.Util.closeQuietly(source);
        }
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }
}
