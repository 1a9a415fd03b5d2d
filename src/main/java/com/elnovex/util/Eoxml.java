/*
 * Combines an existing archive document opened for reading with a new one created at a temporary
 * path for writing, and exposes both through one object. Read calls go to the reader after
 * checkReader, write calls go to the writer after checkWriter, and each throws
 * IllegalStateException when its side was not opened. The extra read and write overloads convert
 * between entry bytes and ContentValues or maps using DocumentXml. close() must come last: it
 * hands the reader, the writer and the recorded deleted names to EoxmlHelper, closes both sides,
 * and then may copy or move the temporary file over the source path.
 */
package com.elnovex.util;

import android.content.ContentValues;

import com.elnovex.util.zip.ArchiveEntry;
import com.elnovex.util.zip.ArchiveReader;
import com.elnovex.util.document.DocumentFactory;
import com.elnovex.util.document.DocumentXml;
import com.elnovex.util.document.ReadableDocument;
import com.elnovex.util.document.WritableDocument;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

public class Eoxml implements ReadableDocument, WritableDocument {
	
	/**
	 * Action for close(): copy the temporary file over the source path, keeping the temporary
	 * file.
	 */
	public static final int RECOVER = 1;
	
	/**
	 * Action for close(): move the temporary file over the source path.
	 */
	public static final int RECOVER_DELETE = 2;
	
	private final ReadableDocument reader;
	
	private final WritableDocument writer;
	
	/**
	 * Names recorded by deleteEntry and passed to EoxmlHelper.move in close(). Duplicates are
	 * kept, since a Vector allows them.
	 */
	private final Vector<String> deletedEntries = new Vector<String>();
	
	/**
	 * 0 means close() does no file step. Only the four-argument constructor sets any other value.
	 */
	private final int action;
	
	/**
	 * Non-null only when a writer was created, so the RECOVER and RECOVER_DELETE steps always have
	 * a source file.
	 */
	private final String tempPath;
	
	/**
	 * Either side may be absent: a null file gives no reader, and a null tempPath or appName gives
	 * no writer. Calls on the missing side then fail in checkReader or checkWriter.
	 */
	public Eoxml(File reader, String appName, String tempPath) throws IOException {
		this.action = 0;
		this.reader = (reader == null) ? null : DocumentFactory.open(reader);
		// The writer needs both tempPath and appName, so if either is null the other is dropped as
		// well.
		if (tempPath == null || appName == null) {
			this.writer = null;
			this.tempPath = null;
		} else {
			this.tempPath = tempPath;
			this.writer = DocumentFactory.create(tempPath, appName);
		}
	}
	
	public Eoxml(String readerPath, String appName, String tempPath) throws IOException {
		this.action = 0;
		this.reader = (readerPath == null) ? null : DocumentFactory.open(readerPath);
		if (tempPath == null || appName == null) {
			this.writer = null;
			this.tempPath = null;
		} else {
			this.tempPath = tempPath;
			this.writer = DocumentFactory.create(tempPath, appName);
		}
	}
	
	/**
	 * Requires all three arguments, so both sides exist and close() has a source path for the copy
	 * or move step.
	 */
	public Eoxml(String path, String appName, String tempPath, int action) throws IOException {
		if (path == null || appName == null || tempPath == null) {
			throw new IllegalArgumentException("arg has null");
		}
		this.action = action;
		this.tempPath = tempPath;
		this.reader = DocumentFactory.open(path);
		this.writer = DocumentFactory.create(tempPath, appName);
	}
	
	@Override
	public void close() throws IOException {
		// Stays null unless both sides are open. In the four-argument constructor both always are,
		// so the copy or move step below gets a real path.
		String path = null;
		// The hand-over to EoxmlHelper has to run here, while both documents are still open.
		if (reader != null && writer != null) {
			path = reader.getName();
			EoxmlHelper.moveDocument(reader, writer);
			EoxmlHelper.move(reader, writer, deletedEntries);
		}
		if (reader != null) {
			reader.close();
		}
		if (writer != null) {
			writer.close();
		}
		// Negative action values skip this step without error.
		if (action > 0) {
			if (action == RECOVER) {
				if (!EoxmlHelper.copyFile(new File(tempPath), new File(path))) {
					throw new IOException("copy file error from:" + tempPath + " : to :" + path);
				}
			} else if (action == RECOVER_DELETE) {
				if (!EoxmlHelper.moveFile(new File(tempPath), new File(path))) {
					throw new IOException("move file error from:" + tempPath + " : to :" + path);
				}
			} else {
				// An unknown positive action is reported only after both documents are already
				// closed.
				throw new IOException("not support action");
			}
		}
	}
	
	@Override
	public byte[] read(String entry) throws IOException {
		checkReader();
		return reader.read(entry);
	}
	
	/**
	 * Returns null when the reader gives back no data for the entry, without calling the parser.
	 */
	public ContentValues read(String entry, ContentValues values) throws IOException {
		checkReader();
		byte[] data = reader.read(entry);
		return data == null? null : DocumentXml.parseContentValues(data, values);
	}
	
	public Map<String, String> read(String entry, Map<String, String> map) throws IOException {
		checkReader();
		byte[] data = reader.read(entry);
		return data == null? null : DocumentXml.parseMap(data, map);
	}
	
	@Override
	public ArchiveEntry getEntry(String name) {
		checkReader();
		return reader.getEntry(name);
	}
	
	/**
	 * Unlike the other delegates, this one checks neither side: it sets the password on whichever
	 * sides exist and does nothing when neither does.
	 */
	@Override
	public void setPassword(String password) {
		if (reader != null) {
			reader.setPassword(password);
		}
		if (writer != null) {
			writer.setPassword(password);
		}
	}
	
	@Override
	public InputStream getInputStream(ArchiveEntry entry) throws IOException {
		checkReader();
		return reader.getInputStream(entry);
	}
	
	@Override
	public int size() {
		checkReader();
		return reader.size();
	}
	
	@Override
	public String getName() {
		checkReader();
		return reader.getName();
	}

	@Override
	public boolean isEncrypt() {
		checkReader();
		return reader.isEncrypt();
	}

	@Override
	public Enumeration<? extends ArchiveEntry> entries() {
		checkReader();
		return reader.entries();
	}

	@Override
	public float getVersion() {
		checkReader();
		return reader.getVersion();
	}

	@Override
	public Date getDateCreated() {
		checkReader();
		return reader.getDateCreated();
	}

	@Override
	public Date getDateModified() {
		checkReader();
		return reader.getDateModified();
	}

	@Override
	public String getDoucmentValue(String key) {
		checkReader();
		return reader.getDoucmentValue(key);
	}
	
	@Override
	public Map<String, String> getDocumentInfo() {
		checkReader();
		return reader.getDocumentInfo();
	}
	
	@Override
	public void closeEntry() throws IOException {
		checkWriter();
		writer.closeEntry();
	}

	@Override
	public void putNextEntry(ArchiveEntry entry) throws IOException {
		checkWriter();
		writer.putNextEntry(entry);
	}

	@Override
	public void write(byte[] data) throws IOException {
		checkWriter();
		writer.write(data);
	}

	@Override
	public void write(byte[] data, int offset, int length) throws IOException {
		checkWriter();
		writer.write(data, offset, length);
	}
	
	@Override
	public void write(String entry, byte[] data) throws IOException {
		checkWriter();
		writer.write(entry, data);
	}

	@Override
	public void write(String entry, byte[] data, int offset, int length) throws IOException {
		checkWriter();
		writer.write(entry, data, offset, length);
	}
	
	/**
	 * Stores the writer's namespace in the caller's own values under "ConfigProperties", so the
	 * caller's object is changed. The result is then serialized under the same root name and
	 * written through write(entry, data).
	 */
	public void write(String entry, ContentValues values) throws IOException {
		checkWriter();
		// This key is also the root name passed to serializeContentValues on the next line.
		values.put("ConfigProperties", writer.getNameSpace());
		byte[] data = DocumentXml.serializeContentValues("ConfigProperties", values);
		write(entry, data);
	}

	public void write(String entry, Map<String, String> map) throws IOException {
		checkWriter();
		map.put("ConfigProperties", writer.getNameSpace());
		byte[] data = DocumentXml.serializeMap("ConfigProperties", map);
		write(entry, data);
	}
	
	/**
	 * Returns false when there is no writer. Otherwise it always returns true, because Vector.add
	 * does; the name is only recorded here and takes effect in close().
	 */
	public boolean deleteEntry(String name) {
		return writer == null? false : deletedEntries.add(name);
	}
	
	@Override
	public void write(String name, File file) {
		checkWriter();
		writer.write(name, file);
	}

	@Override
	public boolean write(ArchiveReader reader, ArchiveEntry entry, byte[] buffer) throws IOException {
		checkWriter();
		return writer.write(reader, entry, buffer);
	}

	@Override
	public boolean move(ArchiveReader reader, ArchiveEntry entry, byte[] buffer) throws IOException {
		checkWriter();
		return writer.move(reader, entry, buffer);
	}

	@Override
	public void setComment(String comment) {
		checkWriter();
		writer.setComment(comment);
	}
	
	@Override
	public void setLevel(int level) {
		checkWriter();
		writer.setLevel(level);
	}
	
	@Override
	public void setMethod(int method) {
		checkWriter();
		writer.setMethod(method);
	}
	
	@Override
	public void setTitle(String title) {
		checkWriter();
		writer.setTitle(title);
	}
	
	@Override
	public void setAuthor(String author) {
		checkWriter();
		writer.setAuthor(author);
	}
	
	@Override
	public void setVersion(String version) {
		checkWriter();
		writer.setVersion(version);
	}
	
	@Override
	public void setFormatName(String name) {
		checkWriter();
		writer.setFormatName(name);
	}
	
	@Override
	public void setDateCreated(Date date) {
		checkWriter();
		writer.setDateCreated(date);
	}
	
	@Override
	public void setDateModified(Date date) {
		checkWriter();
		writer.setDateModified(date);
	}
	
	@Override
	public void setAppVersion(String version) {
		checkWriter();
		writer.setAppVersion(version);
	}

	@Override
	public String getNameSpace() {
		checkWriter();
		return writer.getNameSpace();
	}
	
	/**
	 * The unchecked exception lets the read delegates keep their interface signatures, including
	 * those that declare no IOException.
	 */
	private void checkReader() {
		if (reader == null) {
			throw new IllegalStateException("reader = null");
		}
	}
	
	private void checkWriter() {
		if (writer == null) {
			throw new IllegalStateException("writer = null");
		}
	}

}
