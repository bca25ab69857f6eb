package com.welritix.android.common;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.CRC32;

public class FileStore {

	private static final String ROOT_DIR = "td-cache";
	/**
	 * 1024l * 1024 is 1,048,576 bytes; a data file longer than this when the store is opened gets
	 * rotated.
	 */
	private static final long MAX_FILE_SIZE = 1024l * 1024;

	CRC32 crc32 = new CRC32();
	String fileName;
	Context ctx;

	File rootDir;
	Lock lock = new ReentrantLock();
	RandomAccessFile raf;

	/**
	 * rPos is the offset where the next read starts; lrPos is the cursor that getRecord moves past
	 * each block it parses.
	 */
	long rPos = 0;// start
	long lrPos = 0;// end
	/**
	 * The first scanned offset from which the rest of the file is shorter than MAX_FILE_SIZE; -1
	 * until the scan finds one.
	 */
	long rotatePos = -1;

	/**
	 * Reused by every read call, so a list returned earlier is cleared by the next read.
	 */
	List<byte[]> records = new ArrayList<byte[]>(16);

	public FileStore(Context ctx, String fileName) {
		try {
			this.ctx = ctx;
			this.fileName = fileName;
			this.rootDir = ctx.getDir(ROOT_DIR, Context.MODE_PRIVATE);
			init();
			try {
				// The scan starts at lrPos 0 and walks the whole file, so rPos ends at the last
				// saved read marker, or at the first valid record if no marker comes first.
				scanForReadPos();
			} catch (IOException e) {
			}

			if (raf.length() > MAX_FILE_SIZE)
				rotate();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Parsing restarts from rPos each time, so without confirmRead the same records come back
	 * again.
	 */
	public List<byte[]> read(int num) {
		records.clear();

		try {
			lrPos = rPos;
			raf.seek(lrPos);
			while (lrPos < raf.length()) {
				byte[] rec = getRecord(lrPos, false);
				if (rec != null)
					records.add(rec);
				if (records.size() >= num)
					break;
			}
		} catch (IOException e) {
		}

		// With nothing to return, rPos jumps to where the scan stopped, so later reads skip bytes
		// already found empty.
		if (records.size() == 0)
			rPos = lrPos;

		return records;
	}

	public void confirmRead() throws IOException {
		// The read position is appended as a 6-byte block (46, int, 46); on reopen, scanForReadPos
		// lets later blocks replace earlier ones.
		writeLastReadPos(lrPos);
		rPos = lrPos;
	}

	public void write(byte[] rec) throws IOException {
		writeData(rec);
	}

	public void sync() throws IOException {
		raf.getFD().sync();
	}

	public void close() throws IOException {
		sync();
		raf.close();
	}

	private void rotate() throws IOException {
		// Copying starts at rPos, or at rotatePos if that is later, so records already read and
		// the oldest bytes beyond the size limit are dropped.
		lrPos = rPos < rotatePos ? rotatePos : rPos;

		File fTmp = new File(rootDir, fileName + ".tmp");
		FileOutputStream fos = new FileOutputStream(fTmp);
		DataOutputStream out = new DataOutputStream(fos);
		try {
			while (lrPos < raf.length()) {
				byte[] rec = getRecord(lrPos, false);

				if (rec != null) {
					// keep the record framing so the rotated file stays readable
					CRC32 recCrc = new CRC32();
					recCrc.update(rec);
					out.writeByte(31);
					out.writeInt((int) recCrc.getValue());
					out.writeShort(rec.length);
					out.write(rec);
					out.writeByte(31);
				}
			}
		} finally {
			fos.flush();
			fos.close();
			raf.close();
		}

		File f = new File(rootDir, fileName);
		f.delete();
		fTmp.renameTo(f);

		// After the rename, the stream is reopened on the new file, whose offsets start at 0.
		init();

		rPos = 0;
		lrPos = 0;

	}

	private void init() throws IOException {
		File dataFile = new File(rootDir, fileName);
		raf = new RandomAccessFile(dataFile, "rw");
	}

	private void scanForReadPos() throws IOException {
		boolean foundRecord = false;
		while (lrPos < raf.length()) {

			if (rotatePos == -1 && raf.length() - lrPos < MAX_FILE_SIZE)
				rotatePos = lrPos;

			long cPos = lrPos;
			// foundRecord limits the first-record rule to one record; marker blocks still set rPos
			// through getRecord.
			if (getRecord(cPos, true) != null && foundRecord == false) {
				foundRecord = true;
				if (rPos == 0)
					rPos = cPos;
			}
		}
	}

	/**
	 * Returns the payload only if the framing bytes, the length bound and the CRC all match; on
	 * any mismatch lrPos moves one byte forward, so the scan can find the next valid frame after
	 * damage.
	 */
	private byte[] getRecord(long pos, boolean shouldUpdateReadPos) {
		try {
			lock.lock();

			try {
				raf.seek(pos);
				byte marker = raf.readByte();

				if (marker == 31) {
					int crc = raf.readInt();
					short dataLen = raf.readShort();

					if (dataLen >= 0
							&& raf.getFilePointer() + dataLen <= raf.length()) {
						byte[] data = new byte[dataLen];
						raf.readFully(data);

						marker = raf.readByte();
						if (marker == 31) {
							crc32.reset();
							crc32.update(data);
							if (crc == (int) crc32.getValue()) {
								lrPos = raf.getFilePointer();
								return data;
							}
						}
					}
				} else if (marker == 46) {
					int spos = raf.readInt();
					marker = raf.readByte();

					// The saved offset counts only if it lies inside the current file.
					if (spos >= 0 && spos < raf.length() && marker == 46) {
						lrPos = raf.getFilePointer();
						if (shouldUpdateReadPos)
							rPos = spos;

						return null;
					}
				}
			} catch (Exception e) {
			}

			// not a valid record here; move on by one byte
			lrPos = pos + 1;

			return null;
		} finally {
			lock.unlock();
		}
	}

	private void writeData(byte[] data) throws IOException {
		try {
			lock.lock();

			// Each record takes 8 bytes more than its data: a 10-byte array takes 18 bytes
			// (marker, CRC, length, data, marker).
			raf.seek(raf.length());

			raf.writeByte(31);

			crc32.reset();
			crc32.update(data);
			raf.writeInt((int) crc32.getValue());

			raf.writeShort(data.length);
			raf.write(data);

			raf.writeByte(31);
		} finally {
			lock.unlock();
		}
	}

	private void writeLastReadPos(long pos) throws IOException {
		try {
			lock.lock();

			raf.seek(raf.length());

			raf.writeByte(46);

			raf.writeInt((int) pos);

			raf.writeByte(46);
		} finally {
			lock.unlock();
		}
	}
}
