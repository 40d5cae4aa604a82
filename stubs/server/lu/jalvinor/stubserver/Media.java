// Stand-in for the app backend's media hosts (image host, video m3u8 API, HLS segments, mp4):
// placeholder images and small generated video bytes, made in code. Not real media.
package lu.jalvinor.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class Media {
	/** Every segment is declared 10 s long (the app's offline playlist assumes it). */
	static final int SEGMENT_SECONDS = 10;
	/** MPEG-TS packets per segment before encryption. */
	static final int PACKETS = 8;

	static final int[] PALETTE = {0x4A90D9, 0xE56D43, 0x3FAE6A, 0x9B59B6, 0xF2B134, 0x2EAFB0, 0xD9534F, 0x7F8C8D};

	// ---------------------------------------------------------------- images

	/** A solid-colour PNG; the colour follows the path, course covers are 16:9. */
	static byte[] png(String path) {
		boolean cover = path.contains("/course/");
		return png(cover ? 320 : 120, cover ? 180 : 120, PALETTE[(path.hashCode() & 0x7fffffff) % PALETTE.length]);
	}

	static byte[] png(int w, int h, int rgb) {
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater def = new Deflater();
		def.setInput(raw);
		def.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!def.finished()) z.write(buf, 0, def.deflate(buf));
		def.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
		byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		int n = data.length;
		out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
		out.write(t, 0, 4);
		out.write(data, 0, n);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
	}

	// ---------------------------------------------------------------- HLS

	static byte[] md5(String s) {
		try {
			return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static byte[] key(String vid) {
		return md5("yunlu-key:" + vid);
	}

	static byte[] iv(String vid) {
		return md5("yunlu-iv:" + vid);
	}

	static int segments(int duration) {
		return Math.max(1, (duration + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS);
	}

	/** AES-128-CBC with PKCS#7 padding always adds 1..16 bytes. */
	static long segmentSize() {
		return (PACKETS * 188 / 16 + 1) * 16;
	}

	/** Total bytes of a lesson's segments: the segsize of the video-info answer. */
	static long hlsSize(int duration) {
		return segments(duration) * segmentSize();
	}

	/** Segment n of a lesson: TS packets (sync byte 0x47) encrypted with the lesson's key and IV. */
	static byte[] segment(String vid, int n) {
		byte[] plain = new byte[PACKETS * 188];
		int seed = vid.hashCode() + n * 31;
		for (int p = 0; p < PACKETS; p++) {
			int o = p * 188;
			plain[o] = 0x47;
			plain[o + 1] = 0x01;
			plain[o + 2] = 0x00;
			plain[o + 3] = (byte) (0x10 | (p & 0x0f));
			for (int i = 4; i < 188; i++) plain[o + i] = (byte) (seed + p * 7 + i);
		}
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(vid), "AES"), new IvParameterSpec(iv(vid)));
			return c.doFinal(plain);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	/**
	 * A media playlist. host must have no port and no "ts" in it: the app's M3U8Util finds
	 * segments with http://[\w|./\-?=&]*ts and the key with the same class around
	 * video_m3u8_encrypt_key.
	 */
	static String playlist(String host, String vid, int duration) {
		StringBuilder sb = new StringBuilder();
		sb.append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append("\n#EXT-X-MEDIA-SEQUENCE:0\n");
		sb.append("#EXT-X-KEY:METHOD=AES-128,URI=\"").append(host).append("/video/api/video_m3u8_encrypt_key?vid=").append(vid)
				.append("\",IV=0x").append(hex(iv(vid))).append('\n');
		int n = segments(duration);
		for (int i = 0; i < n; i++) {
			int len = i < n - 1 ? SEGMENT_SECONDS : duration - SEGMENT_SECONDS * (n - 1);
			sb.append("#EXTINF:").append(Math.max(1, len)).append(".0,\n");
			sb.append(host).append("/video/hls/").append(vid).append('/').append(i).append(".ts\n");
		}
		return sb.append("#EXT-X-ENDLIST\n").toString();
	}

	/** The answer GetM3u8Info reads: result 1, data.videoinfo.videos[1] with modetype 1. */
	static String info(int duration) {
		long size = hlsSize(duration);
		return "{\"result\":1,\"data\":{\"videoinfo\":{\"videos\":[{\"modetype\":0,\"segsize\":" + size
				+ "},{\"modetype\":1,\"segsize\":" + size + "}]}}}";
	}

	// ---------------------------------------------------------------- mp4

	static long mp4Size(int duration) {
		return Math.max(8192, duration * 2048L);
	}

	/**
	 * An ftyp box, a moov box holding only an mvhd (timescale 1000, the lesson's duration), then one
	 * free box filling the rest: a well-formed mp4 with no tracks.
	 */
	static byte[] mp4(String url, int duration) {
		byte[] b = new byte[(int) mp4Size(duration)];
		byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
		System.arraycopy(head, 0, b, 0, 24);
		java.nio.ByteBuffer moov = java.nio.ByteBuffer.wrap(b, 24, 116);
		moov.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII));
		moov.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(duration * 1000).putInt(0x00010000).putShort((short) 0x0100);
		int free = b.length - 140;
		byte[] fh = {(byte) (free >> 24), (byte) (free >> 16), (byte) (free >> 8), (byte) free, 'f', 'r', 'e', 'e'};
		System.arraycopy(fh, 0, b, 140, 8);
		int seed = url.hashCode();
		for (int i = 148; i < b.length; i++) b[i] = (byte) (seed + i * 13);
		return b;
	}
}
