package ro.dornevik.main.helpers.network;

import j.a0;
import j.v;

import java.io.File;
import java.io.IOException;

import k.s;

/**
 * Streams a file as a body and reports the running byte total to the listener. The length is read
 * from the file each time it is asked for.
 */
public class FileRequestBody extends a0
{

    private final v contentType;
    private final File file;


    public interface ProgressListener {
        void onProgress(long progress);
    }

    private ProgressListener listener;

    //CONSTRUCTOR
    public FileRequestBody(final v contentType, final File file)
    {
        this.file = file;
        this.contentType = contentType;
    }

    @Override
    public long a() {
        return file.length();
    }

    @Override
    public v b() {
        return contentType;
    }

    @Override
    public void a(final k.d_2 sink) throws IOException {
        s source = null;
        try {
            source = k.l_2.a(file);
            long total = 0;
            long read;

            // total grows by each read count and is reported after every flush. Reads of 2048,
            // 2048 and 904 report 2048, 4096 and 5000.
            while ((read = source.b(sink.a(), 2048)) != -1) {
                total += read;
                sink.flush();
                if (listener != null) listener.onProgress(total);
            }
        } finally {
            j.f0.c_2.a(source);
        }
    }

    /**
     * A null listener means no progress callbacks. It can be set at any time before or during
     * writing.
     */
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }
}
