/*
 * Wraps an HTTP entity so that, while it is written out, every write reports the running total of
 * bytes sent to the listener; the count starts at zero on each writeTo call, so a resent entity
 * counts from zero again.
 */
package lu.jalvinor.lib.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * 上传时统计已写出的字节数, 通过 ProgressListener 报告
 */
public class ProgressEntity extends HttpEntityWrapper {

	private final ProgressListener listener;

	public ProgressEntity(HttpEntity wrapped, ProgressListener listener) {
		super(wrapped);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(new FilterOutputStream(out) {
			private long total;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				total += len;
				listener.progress(total);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				total++;
				listener.progress(total);
			}
		});
	}
}
