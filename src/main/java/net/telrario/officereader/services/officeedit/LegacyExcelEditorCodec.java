package net.telrario.officereader.services.officeedit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import net.telrario.office.ss.model.XLSModel.ARow;
import net.telrario.office.util.DocumentMemoryGuardException;
import net.telrario.office.util.DocumentReadMemoryGuard;

import org.apache.logging.log4j.Logger;
import org.apache.poi.ddf.EscherBSERecord;
import org.apache.poi.ddf.EscherPropertyTypes;
import org.apache.poi.ddf.EscherRecordTypes;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.hssf.model.InternalWorkbook;
import org.apache.poi.hssf.record.BoundSheetRecord;
import org.apache.poi.hssf.record.CFRuleRecord;
import org.apache.poi.hssf.record.CellRecord;
import org.apache.poi.hssf.record.ColumnInfoRecord;
import org.apache.poi.hssf.record.ExtendedFormatRecord;
import org.apache.poi.hssf.record.FontRecord;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.ProtectRecord;
import org.apache.poi.hssf.record.RecalcIdRecord;
import org.apache.poi.hssf.record.RecordBase;
import org.apache.poi.hssf.record.RowRecord;
import org.apache.poi.hssf.record.aggregates.ColumnInfoRecordsAggregate;
import org.apache.poi.hssf.record.aggregates.ConditionalFormattingTable;
import org.apache.poi.hssf.record.common.ExtRst;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPicture;
import org.apache.poi.hssf.usermodel.HSSFPictureData;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFShape;
import org.apache.poi.hssf.usermodel.HSSFShapeGroup;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.sl.image.ImageHeaderPNG;
import org.apache.poi.ss.formula.Formula;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.SheetVisibility;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BiffRecord;
import unnamed.CellValueLookup;
import unnamed.LegacyCellLocation;
import unnamed.CfRuleDescriptor;
import unnamed.CompoundFileSanitizer;
import unnamed.ConditionalFormatParser;
import unnamed.LegacyContainerMetadata;
import unnamed.DisplayTextFormatter;
import unnamed.ErrorReporter;
import unnamed.ErrorReporter2;
import unnamed.ExcelStyleUtils;
import unnamed.LegacyBiffMerger;
import unnamed.LegacySpreadsheetEditor;
import unnamed.LegacyWorkbookRepair;
import unnamed.FormulaContext;
import unnamed.RecordSink;
import unnamed.RsaSsaProtoSerialization;
import unnamed.SharedStringEntry;
import unnamed.XlsRecoveryUtil;

public final class LegacyExcelEditorCodec
{
	/** Formulas recalculated on every open, whose cached value is not shown as display text. */
	public static final Pattern VOLATILE_FORMULA = Pattern.compile("(?i)\\b(NOW|TODAY|RAND|RANDBETWEEN|OFFSET|INDIRECT)\\s*\\(");
	public static final Pattern CELL_REFERENCE_PATTERN = Pattern
			.compile("[A-Z]{1,2}[1-9][0-9]{0,4}");

	public static final Pattern NUMERIC_TEXT_PATTERN =
			Pattern.compile("[+-]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)(?:[eE][+-]?[0-9]+)?");

	public static Loaded decode(final byte[] sourceBytes)
			throws IOException
	{
		LegacyExcelEditorCodec.silencePoiLogging();
		if ((sourceBytes == null) || (sourceBytes.length > (48L * 1024L * 1024L)))
			throw LegacyExcelEditorCodec.invalidFile();

		LegacyExcelEditorCodec.reserveMemory(sourceBytes.length * 12L);
		final byte[] sourceSnapshot = sourceBytes.clone();
		try
		{
			byte[] recoveredBytes = XlsRecoveryUtil.repairWorkbook(sourceSnapshot);
			if (recoveredBytes == null)
				recoveredBytes = sourceSnapshot;
			final byte[] compoundBytes =
					CompoundFileSanitizer.repairMiniStreamChain(recoveredBytes);
			if (compoundBytes != null)
				recoveredBytes = compoundBytes;

			try (final POIFSFileSystem fileSystem =
					LegacyExcelEditorCodec.openFileSystem(recoveredBytes))
			{
				final LegacyContainerMetadata metadata =
						LegacyExcelEditorCodec.readMetadata(fileSystem);
				final byte[] workbookBytes =
						LegacyExcelEditorCodec.readStream(fileSystem,
								(String) metadata.workbookName);
				LegacyExcelEditorCodec.parseRecords(workbookBytes);

				try (HSSFWorkbook workbook = LegacyExcelEditorCodec.openWorkbook(workbookBytes))
				{
					LegacyExcelEditorCodec.checkWorkbookLimits(workbook);
					final var imageMap = new LinkedHashMap<String, OfficeEditorImageSupport.Media>();
					final var summary = LegacyExcelEditorCodec.buildDescription(workbook,
							imageMap);
					return new Loaded(sourceSnapshot, recoveredBytes, summary,
							Collections.unmodifiableMap(imageMap));
				}
			}
		}
		catch (final DocumentMemoryGuardException exception)
		{
			throw exception;
		}
		catch (final Exception exception)
		{
			throw LegacyExcelEditorCodec.invalidFile();
		}
	}

	public static void checkWorkbookLimits(final HSSFWorkbook workbook)
			throws IOException
	{
		if ((workbook.getNumberOfSheets() < 1)
				|| workbook.getInternalWorkbook().isWriteProtected())
			throw LegacyExcelEditorCodec.invalidFile();

		long textCharacters = 0;
		var cellCount = 0;
		for (var sheetIndex = 0; sheetIndex < workbook.getNumberOfSheets(); sheetIndex++)
		{
			final var sheet = workbook.getSheetAt(sheetIndex);
			final var protection = sheet.getSheet().getProtectionBlock();
			if ((protection != null)
					&& protection.isSheetProtected())
				throw LegacyExcelEditorCodec.invalidFile();
			if (sheet.getNumMergedRegions() > 100_000)
				throw LegacyExcelEditorCodec.invalidFile();

			for (final CellRangeAddress range : sheet.getMergedRegions())
				for (var rowNumber = range.getFirstRow(); rowNumber <= range.getLastRow();
						rowNumber++)
				{
					final var row = sheet.getRow(rowNumber);
					if (row == null)
						continue;
					for (var columnNumber = range.getFirstColumn(); columnNumber <= range.getLastColumn();
							columnNumber++)
					{
						final HSSFCell cell = row.getCell(columnNumber);
						if ((cell != null) && cell.isPartOfArrayFormulaGroup())
						{
							final CellRangeAddress arrayRange = cell.getArrayFormulaRange();
							if ((arrayRange.getNumberOfCells() > 1) && range.intersects(arrayRange))
							{
								RsaSsaProtoSerialization.throwIllegalState(range.formatAsString(),
										"The range ", " intersects with a multi-cell array formula. You cannot merge cells of an array.");
								return;
							}
						}

					}
				}

			for (var firstIndex = 0; firstIndex < sheet.getMergedRegions().size(); firstIndex++)
			{
				final var first = sheet.getMergedRegions().get(firstIndex);
				for (final var second : sheet.getMergedRegions()
						.subList(firstIndex + 1, sheet.getMergedRegions().size()))
					if (first.intersects(second))
					{
						ErrorReporter.report("The range ",
								first.formatAsString(), " intersects with another merged region ",
								second.formatAsString(), " in this sheet");
						return;
					}
			}

			final var rows = sheet.rowIterator();
			while (rows.hasNext())
			{
				final var row = rows.next();
				for (final var cellValue : row)
				{
					cellCount++;
					if ((cellCount > 100_000)
							|| (cellValue.getCellType() == CellType._NONE))
						throw LegacyExcelEditorCodec.invalidFile();
					if (cellValue.getCellType() == CellType.FORMULA)
					{
						LegacyExcelEditorCodec.checkText(cellValue.getCellFormula());
						textCharacters += cellValue.getCellFormula().length();
					}
					if (cellValue.getCellType() == CellType.STRING)
					{
						LegacyExcelEditorCodec
								.checkText(cellValue.getStringCellValue());
						textCharacters += cellValue.getStringCellValue()
								.length();
					}
					if (textCharacters > 67_108_864L)
						throw LegacyExcelEditorCodec.invalidFile();
				}
			}
		}

		LegacyExcelEditorCodec
				.reserveMemory((textCharacters * 8L) + ((long) cellCount * 1024L));
	}

	public static void checkText(final String value) throws IOException
	{
		if ((value == null) || (value.length() > 32_767))
			throw LegacyExcelEditorCodec.invalidFile();
		for (var index = 0; index < value.length(); index++)
		{
			final char character = value.charAt(index);
			if ((character == '\u0000')
					|| ((character < ' ')
							&& (character != '\t')
							&& (character != '\n')
							&& (character != '\r')))
				throw LegacyExcelEditorCodec.invalidFile();
			if (Character.isHighSurrogate(character))
			{
				index++;
				if ((index >= value.length())
						|| !Character.isLowSurrogate(value.charAt(index)))
					throw LegacyExcelEditorCodec.invalidFile();
			}
			else if (Character.isLowSurrogate(character))
				throw LegacyExcelEditorCodec.invalidFile();
		}
	}

	@SuppressWarnings("unchecked")
	public static void collectEntries(final DirectoryEntry directory,
			final String path, final LegacyContainerMetadata metadata,
			final int depth, final int[] counter, final long[] totalSize)
			throws IOException
	{
		final var entries = (Map<String, String>) metadata.entries;
		if (depth > 128)
			throw LegacyExcelEditorCodec.invalidFile();

		entries.put(path, "D:" + directory.getStorageClsid());
		final var names = new HashSet<String>();
		for (final Entry child : directory)
		{
			if (++counter[0] > 100_000)
				throw LegacyExcelEditorCodec.invalidFile();

			final var name = child.getName();
			final var childPath =
					new StringBuilder(path).append('/').append(name).toString();
			final var normalizedName = name.toLowerCase(Locale.ROOT);
			if (!names.add(normalizedName)
					|| normalizedName.contains("signature")
					|| normalizedName.equals("encryptedpackage")
					|| normalizedName.equals("encryptioninfo"))
				throw LegacyExcelEditorCodec.invalidFile();

			if (child.isDirectoryEntry())
				LegacyExcelEditorCodec.collectEntries((DirectoryEntry) child,
						childPath, metadata, depth + 1, counter, totalSize);
			else
			{
				final var document = (DocumentEntry) child;
				final var size = document.getSize();
				if ((size < 0) || (size > (64 * 1024 * 1024)))
					throw LegacyExcelEditorCodec.invalidFile();
				totalSize[0] += size;
				if (totalSize[0] > (48L * 1024L * 1024L))
					throw LegacyExcelEditorCodec.invalidFile();
				if (path.isEmpty()
						&& (("workbook".equals(normalizedName))
								|| ("book".equals(normalizedName))))
				{
					if ((metadata.workbookName != null)
							|| ("book".equals(normalizedName)))
						throw LegacyExcelEditorCodec.invalidFile();
					metadata.workbookName = name;
				}
				try (final var input = new DocumentInputStream(document))
				{
					String payloadChecksum;
					try
					{
						final var digest = MessageDigest.getInstance("SHA-256");
						final var buffer = new byte[8192];
						var consumed = 0;
						while (true)
						{
							final var read = input.read(buffer);
							if (read == -1)
								break;
							consumed += read;
							if (consumed > size)
								throw LegacyExcelEditorCodec.invalidFile();
							digest.update(buffer, 0, read);
						}
						if (consumed != size)
							throw LegacyExcelEditorCodec.invalidFile();
						payloadChecksum = Base64.getEncoder()
								.encodeToString(digest.digest());
					}
					catch (final NoSuchAlgorithmException exception)
					{
						ErrorReporter2.logWarning(
								"Legacy spreadsheet is not safely editable");
						payloadChecksum = null;
					}
					entries.put(childPath,
							"S:" + size + ':' + (payloadChecksum));
				}
			}
		}
	}

	public static LegacyContainerMetadata readMetadata(final POIFSFileSystem fileSystem)
			throws IOException
	{
		final var metadata = new LegacyContainerMetadata((byte) 29);
		LegacyExcelEditorCodec.collectEntries(fileSystem.getRoot(), "", metadata, 0,
				new int[] { 0 }, new long[] { 0L });
		if (metadata.workbookName == null)
			throw LegacyExcelEditorCodec.invalidFile();
		return metadata;
	}

	public static POIFSFileSystem openFileSystem(final byte[] bytes)
			throws IOException
	{
		CompoundFileSanitizer.validate(bytes);
		if ((bytes.length < 512) || (bytes.length > (48 * 1024 * 1024)))
			throw LegacyExcelEditorCodec.invalidFile();
		final var signature = new byte[] { (byte) 0xd0, (byte) 0xcf, (byte) 0x11,
				(byte) 0xe0, (byte) 0xa1, (byte) 0xb1, (byte) 0x1a, (byte) 0xe1 };
		for (var index = 0; index < signature.length; index++)
			if (bytes[index] != signature[index])
				throw LegacyExcelEditorCodec.invalidFile();

		final var major = LegacyExcelEditorCodec.readU16(bytes, 26);
		final var sectorPower = LegacyExcelEditorCodec.readU16(bytes, 30);
		if ((LegacyExcelEditorCodec.readU16(bytes, 28) != 0xfffe)
				|| (LegacyExcelEditorCodec.readU16(bytes, 32) != 6)
				|| ((major != 3) || (sectorPower != 9))
						&& ((major != 4) || (sectorPower != 12))
				|| ((bytes.length & ((1 << sectorPower) - 1)) != 0))
			throw LegacyExcelEditorCodec.invalidFile();
		return new POIFSFileSystem(new ByteArrayInputStream(bytes));
	}

	public static byte[] readStream(final POIFSFileSystem fileSystem,
			final String streamName) throws IOException
	{
		try (final var input = fileSystem.createDocumentInputStream(streamName))
		{
			final int size =
					((DocumentEntry) fileSystem.getRoot().getEntry(streamName))
							.getSize();
			if (size > (48 * 1024 * 1024))
				throw LegacyExcelEditorCodec.invalidFile();
			final var bytes = new byte[size];
			input.readFully(bytes);
			return bytes;
		}
	}

	public static ArrayList<BiffRecord> parseRecords(final byte[] workbookBytes)
			throws IOException
	{
		final var records = new ArrayList<BiffRecord>();
		var offset = 0;
		var totalRecords = 0;
		var nesting = 0;
		var currentSid = -1;
		var continuation = (ByteArrayOutputStream) null;
		var totalCells = 0;
		while (offset < workbookBytes.length)
		{
			if ((workbookBytes.length - offset) < 4)
				throw LegacyExcelEditorCodec.invalidFile();
			final var sid = LegacyExcelEditorCodec.readU16(workbookBytes, offset);
			final var length =
					LegacyExcelEditorCodec.readU16(workbookBytes, offset + 2);
			final var dataOffset = offset + 4;
			if ((sid == 0) && (length == 0))
			{
				// Only zero padding may follow an empty record header.
				for (var paddingOffset = dataOffset; paddingOffset < workbookBytes.length;
						paddingOffset++)
					if (workbookBytes[paddingOffset] != 0)
						throw LegacyExcelEditorCodec.invalidFile();
				break;
			}
			if ((++totalRecords > 100_000)
					|| (length > 8224)
					|| (length > (workbookBytes.length - dataOffset)))
				throw LegacyExcelEditorCodec.invalidFile();

			if (sid == 252)
			{
				if (length < 8)
					throw LegacyExcelEditorCodec.invalidFile();
				final var personalRecordBytes =
						LegacyExcelEditorCodec.readU32(dataOffset, workbookBytes);
				final var uniqueStringCount =
						LegacyExcelEditorCodec.readU32(offset + 8, workbookBytes);
				if ((personalRecordBytes > Integer.MAX_VALUE)
						|| (uniqueStringCount > personalRecordBytes)
						|| (uniqueStringCount > 100_000))
					throw LegacyExcelEditorCodec.invalidFile();
				LegacyExcelEditorCodec.reserveMemory(uniqueStringCount << 7);
			}

			var cellCountForRecord = 0;
			if ((sid == 0x00bd) || (sid == 0x00be))
			{
				final var addressSize = sid == 0x00be ? 2 : 6;
				if ((length < (6 + addressSize))
						|| (((length - 6) % addressSize) != 0))
					throw LegacyExcelEditorCodec.invalidFile();
				cellCountForRecord = (length - 6) / addressSize;
				final var firstColumn =
						LegacyExcelEditorCodec.readU16(workbookBytes, offset + 6);
				final int lastColumn =
						LegacyExcelEditorCodec.readU16(workbookBytes,
								dataOffset + length - 2);
				if ((firstColumn > 255) || (lastColumn > 255)
						|| ((lastColumn - firstColumn + 1) != cellCountForRecord))
					throw LegacyExcelEditorCodec.invalidFile();
			}
			else if ((sid == 0x0201) || (sid == 0x0203) || (sid == 0x027e)
					|| (sid == 0x00fd) || (sid == 0x0204) || (sid == 0x0205)
					|| (sid == 0x0006) || (sid == 0x00d6))
			{
				if (length < 6)
					throw LegacyExcelEditorCodec.invalidFile();
				if (LegacyExcelEditorCodec.readU16(workbookBytes,
						offset + 6) > 255)
					throw LegacyExcelEditorCodec.invalidFile();
				cellCountForRecord = 1;
			}
			totalCells += cellCountForRecord;
			if (totalCells > 100_000)
				throw LegacyExcelEditorCodec.invalidFile();

			if ((sid == 0x002f) || (sid == 0x0086)
					|| ((sid == 0x0012) && (length >= 2)
							&& (LegacyExcelEditorCodec.readU16(workbookBytes,
									dataOffset) != 0))
					|| ((sid == 0x0013) && (length >= 2)
							&& (LegacyExcelEditorCodec.readU16(workbookBytes,
									dataOffset) != 0))
					|| ((sid == 0x0019) && (length >= 2)
							&& (LegacyExcelEditorCodec.readU16(workbookBytes,
									dataOffset) != 0))
					|| ((sid == 0x005b) && (length >= 4)
							&& ((LegacyExcelEditorCodec.readU16(workbookBytes,
									dataOffset) != 0)
									|| (LegacyExcelEditorCodec
											.readU16(workbookBytes, offset + 6) != 0))))
				throw LegacyExcelEditorCodec.invalidFile();
			if (sid == 0x0809)
			{
				if ((length < 4)
						|| (LegacyExcelEditorCodec.readU16(workbookBytes,
								dataOffset) != 0x0600)
						|| (++nesting > 128))
					throw LegacyExcelEditorCodec.invalidFile();
				final var biffVersion =
						LegacyExcelEditorCodec.readU16(workbookBytes, offset + 6);
				if ((totalRecords == 1) ? (biffVersion != 0x0005)
						: ((biffVersion != 0x0010)
								&& (biffVersion != 0x0020)))
					throw LegacyExcelEditorCodec.invalidFile();
			}
			if ((sid == 0x000a) && (--nesting < 0))
				throw LegacyExcelEditorCodec.invalidFile();

			if (sid != 0x003c)
			{
				if (continuation != null)
					records.add(new BiffRecord(currentSid, continuation.toByteArray()));
				currentSid = sid;
				continuation = new ByteArrayOutputStream();
			}
			else if (continuation == null)
				throw LegacyExcelEditorCodec.invalidFile();

			if ((currentSid != 252) && (currentSid != 255))
			{
				if ((continuation.size() + length) > (32 * 1024 * 1024))
					throw LegacyExcelEditorCodec.invalidFile();
				continuation.write(workbookBytes, dataOffset, length);
			}

			offset = dataOffset + length;
		}

		if (continuation != null)
			records.add(new BiffRecord(currentSid, continuation.toByteArray()));
		if ((nesting != 0) || records.isEmpty()
				|| (records.get(0).sid != 0x0809))
			throw LegacyExcelEditorCodec.invalidFile();

		var biffSubstream = (ByteArrayOutputStream) null;
		var biffVersion = 0;
		var depth = 0;
		for (final var record : records)
		{
			final var sid = record.sid;
			final var data = record.data;
			if (sid == 0x0809)
			{
				depth++;
				if (depth == 1)
				{
					biffVersion = LegacyExcelEditorCodec.readU16(data, 2);
					biffSubstream = new ByteArrayOutputStream();
				}
			}
			else if (sid == 0x000a)
			{
				depth--;
				if ((depth == 0) && (biffSubstream != null)
						&& (biffSubstream.size() > 0))
					RecordSink.emit(biffSubstream.toByteArray());
			}
			else if ((sid == 0x00eb) || (sid == 0x00ec))
			{
				if ((biffSubstream == null) || ((sid == 0x00eb)
						&& (biffVersion != 5))
						|| ((sid == 0x00ec)
								&& (biffVersion == 5)))
					throw LegacyExcelEditorCodec.invalidFile();
				if (data.length > ((48L * 1024L * 1024L)
						- biffSubstream.size()))
					throw LegacyExcelEditorCodec.invalidFile();
				LegacyExcelEditorCodec.reserveMemory(
						(long) (biffSubstream.size() + data.length) << 1);
				biffSubstream.write(data, 0, data.length);
			}
		}
		return records;
	}

	public static void compareRecords(final ArrayList<BiffRecord> originalRecords,
			final ArrayList<BiffRecord> editedRecords, final boolean valueEdited)
			throws IOException
	{
		if (!LegacyExcelEditorCodec
				.recordFingerprints(originalRecords, valueEdited).equals(
						LegacyExcelEditorCodec.recordFingerprints(editedRecords,
								valueEdited)))
			throw LegacyExcelEditorCodec.invalidFile();

		for (final var sid : new int[] { 0x0031, 0x00e0, 0x0293 })
		{
			final var original =
					LegacyExcelEditorCodec.filterRecords(sid, originalRecords);
			final var edited =
					LegacyExcelEditorCodec.filterRecords(sid, editedRecords);
			if ((edited.size() < original.size())
					|| !original.equals(edited.subList(0, original.size())))
				throw LegacyExcelEditorCodec.invalidFile();
		}
	}

	public static ArrayList<String> filterRecords(final int sid,
			final ArrayList<BiffRecord> records) throws IOException
	{
		final var result = new ArrayList<String>();
		for (final var record : records)
			if (record.sid == sid)
			{
				var recordData = record.data;
				if (sid == 0x0031)
				{
					if ((recordData == null) || (recordData.length < 16))
						throw LegacyExcelEditorCodec.invalidFile();
					final var columnCount = recordData[14] & 0xff;
					final var xfStride = recordData[15] & 0xff;
					if (xfStride > 1)
						throw LegacyExcelEditorCodec.invalidFile();
					if (recordData.length != (16 + (columnCount * (xfStride + 1))))
						throw LegacyExcelEditorCodec.invalidFile();
					final var minimal = Arrays.copyOf(recordData, 15 + (columnCount * 2));
					for (var index = 0; index < columnCount; index++)
					{
						minimal[15 + (index * 2)] =
								recordData[16 + (index * (xfStride + 1))];
						minimal[16 + (index * 2)] =
								xfStride == 0 ? 0 : recordData[17 + (index * 2)];
					}
					recordData = minimal;
				}
				result.add(Base64.getEncoder().encodeToString(recordData));
			}
		return result;
	}

	public static ArrayList<String> recordFingerprints(
			final ArrayList<BiffRecord> records, final boolean valueEdited)
	{
		final Set<Integer> skipSids =
				Set.of(0x0201, 0x0203, 0x027e, 0x00bd, 0x00be, 0x00fd,
						0x0204, 0x0205, 0x0208, 0x020b, 0x00d7, 0x0200,
						0x00ff, 0x00fc, 0x0031, 0x00e0, 0x0293, 0x01c1,
						0x005e);
		final var fingerprints = new ArrayList<String>();
		for (final var record : records)
		{
			final var sid = record.sid;
			if (skipSids.contains(sid)
					|| (valueEdited && (sid == 0x0207)))
				continue;
			final var data = record.data.clone();
			if ((sid == 0x0085) && (data.length >= 4))
				Arrays.fill(data, 0, 4, (byte) 0);
			if ((sid == 0x0006) && (data.length >= 14))
			{
				data[4] = 0;
				data[5] = 0;
				if (valueEdited)
					Arrays.fill(data, 6, 14, (byte) 0);
			}
			fingerprints.add(sid + ":" + Base64.getEncoder().encodeToString(data));
		}
		return fingerprints;
	}

	public static HSSFWorkbook openWorkbook(final byte[] workbookBytes)
			throws IOException
	{
		final var temporaryFileSystem = new POIFSFileSystem();
		try
		{
			temporaryFileSystem.createDocument(
					new ByteArrayInputStream(
							LegacyWorkbookRepair
									.repairLegacyWorkbook(workbookBytes)),
					"Workbook");
			return new HSSFWorkbook(temporaryFileSystem.getRoot(), true);
		}
		catch (final IOException | RuntimeException exception)
		{
			temporaryFileSystem.close();
			throw exception;
		}
	}

	public static LinkedHashMap<String, String> snapshotCells(
			final HSSFWorkbook workbook, final boolean ignoreCachedValues)
			throws IOException
	{
		final var result = new LinkedHashMap<String, String>();
		for (var sheetIndex = 0; sheetIndex < workbook.getNumberOfSheets(); sheetIndex++)
		{
			final var rows = workbook.getSheetAt(sheetIndex).rowIterator();
			while (rows.hasNext())
				for (final Cell cellValue : rows.next())
				{
					final var cell = (HSSFCell) cellValue;
					final var style = cell.getCellStyle();
					final var value = cell.getCellType() == CellType.FORMULA
							? "FORMULA:" + cell.getCellFormula() + "|CACHE:"
									+ (ignoreCachedValues ? ""
											: LegacyExcelEditorCodec.cellText(cell))
							: cell.getCellType().name() + ":" + LegacyExcelEditorCodec.cellText(cell);
					var formatRuns = "";
					if (cell.getCellType() == CellType.STRING)
					{
						final var richText = cell.getRichStringCellValue();
						final var builder = new StringBuilder();
						for (var runIndex = 0; runIndex < richText.numFormattingRuns(); runIndex++)
						{
							builder.append(richText.getIndexOfFormattingRun(runIndex));
							builder.append(':');
							builder.append(richText.getFontOfFormattingRun(runIndex));
							builder.append(';');
						}
						formatRuns = builder.toString();
					}
					result.put("sheet" + (sheetIndex + 1) + ":"
							+ new CellReference(cell.getRowIndex(), cell.getColumnIndex()).formatAsString(true),
							value + "|STYLE:" + style.getIndex() + "|RICH:" + formatRuns);
				}
		}
		return result;
	}

	public static LinkedHashMap<String, String> rowSnapshot(
			final HSSFWorkbook workbook)
	{
		final var result = new LinkedHashMap<String, String>();
		for (var sheetIndex = 0; sheetIndex < workbook.getNumberOfSheets(); sheetIndex++)
		{
			final var rows = workbook.getSheetAt(sheetIndex).rowIterator();
			while (rows.hasNext())
			{
				final var row = rows.next();
				final var hssfRow = (HSSFRow) row;
				result.put(sheetIndex + ":" + row.getRowNum(),
						row.getHeight() + ":" + row.getZeroHeight() + ":"
								+ row.getOutlineLevel() + ":"
								+ (int) hssfRow.getFirstCellNum());
			}
		}
		return result;
	}

	public static ArrayList<String> sheetSnapshot(final HSSFWorkbook workbook)
	{
		final var result = new ArrayList<String>();
		for (var sheetIndex = 0; sheetIndex < workbook.getNumberOfSheets(); sheetIndex++)
		{
			final var sheet = workbook.getSheetAt(sheetIndex);
			final var internalSheet = sheet.getSheet();
			final var fingerprint = new StringBuilder(sheet.getSheetName());
			fingerprint.append('|').append(
					workbook.isSheetVeryHidden(sheetIndex)
							? SheetVisibility.VERY_HIDDEN
							: (workbook.isSheetHidden(sheetIndex)
											? SheetVisibility.HIDDEN
											: SheetVisibility.VISIBLE));

			for (final var range : sheet.getMergedRegions())
				fingerprint.append('|').append(range.formatAsString());

			for (var columnNumber = 0; columnNumber < 256; columnNumber++)
				fingerprint.append(';')
						.append(
								internalSheet.getColumnWidth(columnNumber))
						.append(':').append(
								internalSheet.isColumnHidden(columnNumber));
			result.add(fingerprint.toString());
		}
		return result;
	}

	public static JSONObject buildDescription(final HSSFWorkbook workbook,
			final LinkedHashMap<String, OfficeEditorImageSupport.Media> images)
			throws IOException, JSONException
	{
		final var sheets = new JSONArray();
		final Map<String, SharedStringEntry> sharedStrings =
				LegacyExcelEditorCodec.sharedStringMap(workbook);
		final var xfs = workbook.getInternalWorkbook();
		final var formatter =
				new DisplayTextFormatter(xfs, (byte) 3);
		var cellCount = 0;
		for (var sheetIndex = 0; sheetIndex < workbook.getNumberOfSheets(); sheetIndex++)
		{
			final var sheet = workbook.getSheetAt(sheetIndex);
			final var blocks = new JSONArray();
			final var merges = new JSONArray();
			final var rowHeights = new JSONArray();
			final var internalSheet = sheet.getSheet();
			final var defaultRowHeight = internalSheet.getDefaultRowHeight();

			var totalRowCells = 0;
			final var rowIterator = sheet.rowIterator();
			while (rowIterator.hasNext())
				totalRowCells += rowIterator.next().getPhysicalNumberOfCells();
			final var conditionalParser =
					new ConditionalFormatParser(
							new CellValueLookup((byte) 23, sheet));
			final var matchedFormats = conditionalParser.rules;
			final var evaluationContext =
					new FormulaContext();
			ConditionalFormattingTable conditionalFormatting = null;
			var duplicateTables = false;
			for (final RecordBase record : internalSheet.getRecords())
				if (record instanceof ConditionalFormattingTable)
				{
					if (conditionalFormatting != null)
					{
						conditionalParser.hitLimit = true;
						duplicateTables = true;
						break;
					}
					conditionalFormatting = (ConditionalFormattingTable) record;
				}
			// A sheet with more than one conditional formatting table is not evaluated.
			if ((conditionalFormatting != null) && !duplicateTables)
			{
				var totalCfRanges = 0;
				try
				{
					for (var blockIndex = 0; blockIndex < conditionalFormatting.size();
							blockIndex++)
					{
						final var block = conditionalFormatting.get(blockIndex);
						final var ranges = new ArrayList<net.telrario.office.ss.model.CellRangeAddress>();
						for (final CellRangeAddress poiRange : block.getHeader().getCellRanges())
							ranges.add(new net.telrario.office.ss.model.CellRangeAddress(
									poiRange.getFirstRow(), poiRange.getFirstColumn(), poiRange.getLastRow(), poiRange.getLastColumn()));
						if (ranges.isEmpty())
						{
							conditionalParser.hitLimit = true;
							break;
						}
						if ((totalCfRanges += ranges.size()) > 512)
						{
							conditionalParser.hitLimit = true;
							break;
						}
						for (var ruleIndex = 0; ruleIndex < block.getNumberOfRules();
								ruleIndex++)
						{
							if (matchedFormats.size() >= 256)
							{
								conditionalParser.hitLimit = true;
								break;
							}
							final var rule = block.getRule(ruleIndex);
							final var descriptor =
									new CfRuleDescriptor(ranges);
							descriptor.priority = matchedFormats.size() + 1;
							descriptor.unsupported = false;
							matchedFormats.add(descriptor);
							if (!(rule instanceof CFRuleRecord))
								continue;
							final var poiRule = (CFRuleRecord) rule;
							descriptor.format = ConditionalFormatParser
									.ruleToJson(workbook, poiRule);
							if (descriptor.format == null)
								continue;

							if (rule.getConditionType() == 2)
								descriptor.condition =
										ConditionalFormatParser.comparisonFromPtgs(
												rule.getParsedExpression1(), ranges.get(0),
												evaluationContext);
							else
							{
								if (rule.getConditionType() != 1)
									continue;
								final var first = ConditionalFormatParser.constantOperand(
										rule.getParsedExpression1());
								final var second = ConditionalFormatParser.constantOperand(
										rule.getParsedExpression2());
								final var operator =
										ConditionalFormatParser.operatorName(rule.getComparisonOperation());
								final var operatorNeedsRight =
										"between".equals(operator)
										|| "notBetween".equals(operator);
								if ((first != null) && (!operatorNeedsRight || (second != null)))
									descriptor.condition =
											ConditionalFormatParser.createComparisonRule(
													operator, first, second);
							}
						}
						if (conditionalParser.hitLimit)
							break;
					}
				}
				catch (final DocumentMemoryGuardException exception)
				{
					throw exception;
				}
				catch (final Exception exception)
				{
					conditionalParser.hitLimit = true;
				}
				conditionalParser.optimizeRules(totalRowCells);
			}

			final var rowsToDescribe = sheet.rowIterator();
			while (rowsToDescribe.hasNext())
			{
				final var row = rowsToDescribe.next();
				LegacyExcelEditorCodec.reserveMemory(0);
				final var hssfRow = (HSSFRow) row;
				final var excelRow =
						internalSheet.getRow(hssfRow.getRowNum());
				final var excelRowHeight =
						excelRow == null ? -1
								: Short.toUnsignedInt(excelRow.getHeight());
				final var rowHidden = hssfRow.getZeroHeight()
						|| (excelRowHeight == 0);
				if (rowHidden)
					rowHeights.put(new JSONArray().put(hssfRow.getRowNum()).put(0));
				else if ((excelRowHeight > 0)
						&& (excelRowHeight <= 8192)
						&& ((excelRow.getBadFontHeight()) || ((excelRowHeight != 255)
										&& (excelRowHeight != defaultRowHeight))))
					rowHeights.put(new JSONArray().put(hssfRow.getRowNum()).put(Math.max(1,
							Math.round(ARow.displayHeight(excelRow.getHeight(), 1.3333334f, 0f)))));

				final var rowCells = hssfRow.cellIterator();
				while (rowCells.hasNext())
				{
					final var cell = rowCells.next();
					cellCount++;
					if (cellCount > 100_000)
						throw LegacyExcelEditorCodec.invalidFile();
					final var hssfCell = (HSSFCell) cell;
					final var style = hssfCell.getCellStyle();
					final var richTextFont =
							LegacyExcelEditorCodec.richTextFont(
									workbook, hssfCell);
					final var font =
							richTextFont == null
									? workbook.getFontAt(style.getFontIndexAsInt())
									: richTextFont;
					final var rowNumber = hssfCell.getRowIndex();
					final var column = hssfCell.getColumnIndex();
					final var formula = hssfCell.getCellType() == CellType.FORMULA;
					final var merged =
							LegacyExcelEditorCodec.isInMergedRegion(
									sheet, rowNumber, column);
					final var address = new CellReference(rowNumber, column).formatAsString(true);
					final var id = "sheet" + (sheetIndex + 1) + ":"
							+ address;
					final var textEditable = !merged
							&& !formula
							&& (hssfCell.getCellType() != CellType.ERROR)
							&& !sharedStrings.containsKey(id)
							&& (!LegacyExcelEditorCodec.hasRichText(
									hssfCell) || (richTextFont != null));
					final var formatEditable = !merged && !sharedStrings.containsKey(id)
							&& (!LegacyExcelEditorCodec.hasRichText(hssfCell)
									|| (richTextFont != null));
					final var cellJson = new JSONObject()
							.put("id", id)
							.put("address", address)
							.put("row", rowNumber)
							.put("column", column)
							.put("text",
									formula ? "=" + hssfCell.getCellFormula()
											: LegacyExcelEditorCodec.cellText(
													hssfCell))
							.put("type",
									formula ? "formula"
											: (hssfCell.getCellType() == CellType.STRING
													? "s"
													: (hssfCell.getCellType() == CellType.BOOLEAN
															? "b"
															: (hssfCell.getCellType() == CellType.ERROR
																	? "e"
																	: "n"))))
							.put("formula", formula)
							.put("cachedText",
									formula && internalSheet.getUncalced() ? ""
											: LegacyExcelEditorCodec.cellText(
													hssfCell))
							.put("textEditable", textEditable)
							.put("formatEditable", formatEditable)
							.put("bold", font.getBold())
							.put("italic", font.getItalic())
							.put("underline", font.getUnderline() != 0)
							.put("size", font.getFontHeight() / 20d)
							.put("align", style.getAlignment().name().toLowerCase(Locale.ROOT))
							.put("hidden",
									rowHidden
											|| sheet.isColumnHidden(column));
					final var xf = hssfCell.getCellStyle();
					final var xfRecord = workbook.getInternalWorkbook().getExFormatAt(xf.getIndex());
					cellJson.put("generalAlign",
							xf.getAlignment() == HorizontalAlignment.GENERAL);
					ExcelStyleUtils.putIfNotNull(cellJson, "color",
							ExcelStyleUtils.getPaletteColorHex(workbook,
									font.getColor()));
					if (ExcelStyleUtils.isValidText(font.getFontName()))
						cellJson.put("fontFamily", font.getFontName());
					final short fillPatternIndex =
							xfRecord.getAdtlFillPattern();
					if ((fillPatternIndex < 0) || (fillPatternIndex > (FillPatternType.values().length - 1)))
					{
						ErrorReporter2.logError(
								"Invalid FillPatternType code: " + fillPatternIndex);
					}
					final var fillType = ((fillPatternIndex < 0) || (fillPatternIndex > (FillPatternType.values().length - 1)))
							? null
							: FillPatternType.values()[
							fillPatternIndex];
					if (fillType == FillPatternType.SOLID_FOREGROUND)
						ExcelStyleUtils.putIfNotNull(cellJson, "fillColor",
								ExcelStyleUtils.getPaletteColorHex(workbook,
										xfRecord.getFillForeground()));

					final short verticalAlignmentIndex =
							xfRecord.getVerticalAlignment();
					if ((verticalAlignmentIndex < 0) || (verticalAlignmentIndex >= VerticalAlignment.values().length))
					{
						ErrorReporter2.logError(
								"Invalid VerticalAlignment code: " + verticalAlignmentIndex);
						return null;
					}
					final var verticalAlignment =
							VerticalAlignment.values()[verticalAlignmentIndex].name()
									.toLowerCase(Locale.ROOT);
					if (Set.of("top", "center",
							"bottom").contains(verticalAlignment))
						cellJson.put("verticalAlign",
								"center".equals(verticalAlignment)
										? "middle"
										: verticalAlignment);
					cellJson.put("wrapText",
							xfRecord.getWrapText());

					final var cachedType =
							hssfCell.getCellType() == CellType.FORMULA
									? hssfCell.getCachedFormulaResultType()
									: hssfCell.getCellType();
					cellJson.put("displayAlign",
							ExcelStyleUtils.toHorizontalAlignment(
									xf.getAlignment().name()
											.toLowerCase(Locale.ROOT),
									cachedType == CellType.NUMERIC ? "n"
											: (cachedType == CellType.BOOLEAN ? "b" : "s")));

					final var borderObject = new JSONObject();
					final var borderStyles =
							new BorderStyle[] {
									BorderStyle.valueOf(xfRecord.getBorderTop()),
									BorderStyle.valueOf(xfRecord.getBorderRight()),
									BorderStyle.valueOf(xfRecord.getBorderBottom()),
									BorderStyle.valueOf(xfRecord.getBorderLeft()) };
					final short[] borderColors = {
							xfRecord.getTopBorderPaletteIdx(),
							xfRecord.getRightBorderPaletteIdx(),
							xfRecord.getBottomBorderPaletteIdx(),
							xfRecord.getLeftBorderPaletteIdx()
					};
					for (var index = 0; index < 4; index++)
					{
						final var side =
								ExcelStyleUtils.toBorderJson(
										borderStyles[index].name().toLowerCase(Locale.ROOT),
										ExcelStyleUtils.getPaletteColorHex(workbook,
												borderColors[index]));
						if (side != null)
							borderObject.put(new String[] { "top", "right", "bottom", "left" }[index], side);
					}
					if (borderObject.length() > 0)
						cellJson.put("borders", borderObject);

					if ((cachedType == CellType.NUMERIC)
							&& !((hssfCell.getCellType() == CellType.FORMULA)
									&& VOLATILE_FORMULA.matcher(hssfCell.getCellFormula()).find()))
						ExcelStyleUtils.putIfNotNull(cellJson, "displayText",
								formatter.format(xfRecord.getFormatIndex() & 0xffff,
										Double.toString(hssfCell.getNumericCellValue()),
										xf.getDataFormatString()));

					final var conditionalIndex =
							conditionalParser.getFormatIndex(rowNumber, column);
					if (conditionalIndex >= 0)
						cellJson.put("conditionalStyle", conditionalIndex);

					blocks.put(cellJson);
				}
			}

			for (final CellRangeAddress range : sheet.getMergedRegions())
				merges.put(new JSONObject()
						.put("firstRow", range.getFirstRow())
						.put("firstColumn", range.getFirstColumn())
						.put("lastRow", range.getLastRow())
						.put("lastColumn", range.getLastColumn()));

			final var sheetJson = new JSONObject()
							.put("id", "sheet" + (sheetIndex + 1))
							.put("name", sheet.getSheetName())
							.put("blocks", blocks);

			workbook.getSheetAt(sheetIndex);
			sheetJson.put("hidden",
					workbook.isSheetHidden(sheetIndex)
							|| workbook.isSheetVeryHidden(sheetIndex))
					.put("editable", true)
					.put("formatEditable", true)
					.put("merges", merges).put("images", new JSONArray());
			if (rowHeights.length() > 0)
				sheetJson.put("rowHeights", rowHeights);

			final var columnWidths = new JSONArray();
			for (final RecordBase record : internalSheet.getRecords())
			{
				if (!(record instanceof ColumnInfoRecordsAggregate))
					continue;
				final var columns = (ColumnInfoRecordsAggregate) record;
				for (var columnIndex = 0; columnIndex < 256; columnIndex++)
				{
					final var columnInfo = columns.findColumnInfo(columnIndex);
					if ((columnInfo == null)
							|| columnInfo.getHidden()
							|| (columnInfo.getFirstColumn() < 0)
							|| (columnInfo.getLastColumn() >= 256))
						continue;
					if ((columnInfo.getColumnWidth() <= 0)
							|| (columnInfo.getColumnWidth() > 65280))
						continue;
					columnWidths.put(new JSONArray().put(columnIndex).put(
							columnIndex).put(Math.max(1,
									(int) (columnInfo.getColumnWidth() / 256d
											* 6.6f * 1.3333334f))));
				}
				break;
			}
			if (columnWidths.length() > 0)
				sheetJson.put("columnWidths", columnWidths);
			if (conditionalParser.formatTable.length() > 0)
				sheetJson.put("conditionalStyles",
						conditionalParser.formatTable);
			sheets.put(sheetJson);
		}

		for (var sheetIndex = 0; sheetIndex < workbook.getNumberOfSheets(); sheetIndex++)
		{
			final var patriarch =
					workbook.getSheetAt(sheetIndex).getDrawingPatriarch();
			if (patriarch == null)
				continue;

			final var imageArray =
					sheets.getJSONObject(sheetIndex).getJSONArray("images");
			LegacyExcelEditorCodec.collectImages(
					Collections.unmodifiableList(patriarch.getChildren()), imageArray, images, 0,
					new int[] { 0 });
		}

		return new JSONObject()
				.put("kind", "excel")
				.put("sheets", sheets)
				.put("editable", true)
				.put("maxRows", 65536)
				.put("maxColumns", 256);
	}

	public static void collectImages(final List<HSSFShape> shapes,
			final JSONArray imageArray,
			final LinkedHashMap<String, OfficeEditorImageSupport.Media> images,
			final int depth, final int[] counter)
			throws IOException, JSONException
	{
		if (depth > 128)
			throw LegacyExcelEditorCodec.invalidFile();

		for (final HSSFShape shape : shapes)
		{
			if (++counter[0] > 100_000)
				throw LegacyExcelEditorCodec.invalidFile();
			if (shape instanceof HSSFShapeGroup)
				LegacyExcelEditorCodec.collectImages(
						Collections.unmodifiableList(
								((HSSFShapeGroup) shape).getChildren()),
						imageArray, images, depth + 1, counter);
			else if (shape instanceof HSSFPicture)
			{
				final var imageData = ((HSSFPicture) shape).getPictureData();
				if (imageData == null)
					continue;

				switch (imageData.getFormat())
				{
				case HSSFWorkbook.PICTURE_TYPE_JPEG:
				case HSSFWorkbook.PICTURE_TYPE_PNG:
					break;
				default:
					continue;
				}
				final var convertedPng = imageData.getData();

				if (convertedPng.length > (32 * 1024 * 1024))
					continue;

				final var imageKey = OfficeEditorImageSupport.mediaIndex(Collections
						.singletonMap("legacy-raster-" + counter[0], convertedPng));
				for (final var entry : imageKey.entrySet())
				{
					images.put(entry.getKey(), entry.getValue());
					imageArray.put(new JSONObject()
							.put("id", "legacy-raster-" + counter[0])
							.put("src", "/media/" + entry.getKey())
							.put("width",
									entry.getValue().width())
							.put("height",
									entry.getValue().height())
							.put("positioned", false)
							.put("layout", "inline"));
				}
			}
		}
	}

	public static String cellText(final HSSFCell cell) throws IOException
	{
		final var type =
				(cell.getCellType() == CellType.FORMULA)
						? cell.getCachedFormulaResultType()
						: cell.getCellType();
		switch (type)
		{
		case BLANK:
			return "";
		case BOOLEAN:
			return cell.getBooleanCellValue() ? "TRUE" : "FALSE";
		case ERROR:
			return FormulaError.forInt(cell.getErrorCellValue()).getString();
		case NUMERIC:
		{
			final var value = cell.getNumericCellValue();
			if (!Double.isFinite(value))
				throw LegacyExcelEditorCodec.invalidFile();
			final var decimal = BigDecimal.valueOf(value);
			return decimal.compareTo(BigDecimal.ZERO) == 0
					? "0"
					: (decimal).stripTrailingZeros().toPlainString();
		}
		case STRING:
			return cell.getRichStringCellValue().getString();
		default:
			throw LegacyExcelEditorCodec.invalidFile();
		}
	}

	public static void setCellText(final HSSFWorkbook workbook,
			final HSSFCell cell, final String text) throws IOException
	{
		final var originalType = cell.getCellType();
		final var richFont = LegacyExcelEditorCodec
				.richTextFont(workbook, cell);
		if (richFont != null)
		{
			if (text.isEmpty())
			{
				final var blankStyle = workbook.createCellStyle();
				blankStyle.cloneStyleFrom(cell.getCellStyle());
				blankStyle.setFont(richFont);
				cell.setCellStyle(blankStyle);
				cell.setBlank();
			}
			else
			{
				final var richText = new HSSFRichTextString(text);
				richText.applyFont(0, richText.length(),
						((short) richFont.getIndex()));
				cell.setCellValue(richText);
			}
			return;
		}

		if (text.isEmpty())
		{
			cell.setBlank();
			return;
		}

		if ((originalType == CellType.NUMERIC
				|| originalType == CellType.BLANK)
				&& LegacyExcelEditorCodec.NUMERIC_TEXT_PATTERN
						.matcher(text).matches()
				&& !text.matches("[+-]?0[0-9].*"))
			try
			{
				final var value = Double.parseDouble(text);
				if (!Double.isFinite(value))
					throw LegacyExcelEditorCodec.invalidFile();
				if (new BigDecimal(text).compareTo(BigDecimal.valueOf(value)) == 0)
					cell.setCellValue(value);
				else
					cell.setCellValue(text);
			}
			catch (final NumberFormatException exception)
			{
				throw LegacyExcelEditorCodec.invalidFile();
			}
		else if ((originalType == CellType.BOOLEAN)
				&& ("TRUE".equals(text) || "FALSE".equals(text)))
			cell.setCellValue("TRUE".equals(text));
		else
			cell.setCellValue(text);
	}

	public static boolean applyStyle(final HSSFWorkbook workbook,
			final HSSFCell cell, final JSONObject request)
			throws IOException, JSONException
	{
		final var originalStyle = cell.getCellStyle();
		final var originalFont = LegacyExcelEditorCodec.richTextFont(
				workbook, cell);
		final var targetFont = originalFont == null
				? workbook.getFontAt(originalStyle.getFontIndexAsInt())
				: originalFont;

		var changed = false;
		for (final var option : new String[] { "bold", "italic", "underline" })
			if (request.has(option))
			{
				final var requested = request.get(option);
				if (!(requested instanceof Boolean))
					throw LegacyExcelEditorCodec.invalidFile();
				final var current = "bold".equals(option) ? targetFont.getBold() : "italic".equals(option) ? targetFont.getItalic() : targetFont.getUnderline() != 0;
				if (((Boolean) requested) != current)
					changed = true;
			}

		var desiredFontSize = targetFont.getFontHeight();
		if (request.has("size"))
		{
			final var requestedPoints = request.get("size");
			if (!(requestedPoints instanceof Number))
				throw LegacyExcelEditorCodec.invalidFile();
			final var points = ((Number) requestedPoints).doubleValue();
			final var twips = points * 20d;
			if (!Double.isFinite(points)
					|| (points < 1d) || (points > 409d)
					|| (Math.rint(twips) != twips))
				throw LegacyExcelEditorCodec.invalidFile();
			desiredFontSize = (short) Math.round(twips);
			if (desiredFontSize != targetFont.getFontHeight())
				changed = true;
		}

		var desiredAlignment = originalStyle.getAlignment();
		var alignmentChanged = false;
		if (request.has("align"))
		{
			final var alignment = request.getString("align");
			if (!Set.of("left", "center",
					"right", "justify", "distributed")
					.contains(alignment))
				throw LegacyExcelEditorCodec.invalidFile();
			desiredAlignment = HorizontalAlignment.valueOf(alignment.toUpperCase(Locale.ROOT));
			if (desiredAlignment != originalStyle.getAlignment())
				alignmentChanged = true;
		}

		if (!changed && !alignmentChanged)
			return false;

		final var xfNumber = workbook.createCellStyle();
		xfNumber.cloneStyleFrom(originalStyle);
		if (changed)
		{
			final var internalWorkbook = workbook.getInternalWorkbook();
			internalWorkbook.createNewFont();
			var fontNumber = workbook.getInternalWorkbook().getNumberOfFontRecords();
			if ((fontNumber - 1) <= 3)
				fontNumber = fontNumber - 1;
			if (fontNumber >= ((1 << 15) - 1))
			{
				ErrorReporter2
						.logError("Maximum number of fonts was exceeded");
				return false;
			}
			final var createdFont = workbook.getFontAt(fontNumber);
			final var fontRecord = workbook.getInternalWorkbook().getFontRecordAt(createdFont.getIndex());
			fontRecord.cloneStyleFrom(workbook.getInternalWorkbook().getFontRecordAt(targetFont.getIndex()));
			if (request.has("bold")
					&& (request.getBoolean("bold") != targetFont.getBold()))
			{
				if (request.getBoolean("bold"))
					createdFont.setBold(true);
				else
					createdFont.setBold(false);
			}
			if (request.has("italic")
					&& (request.getBoolean("italic") != targetFont.getItalic()))
				createdFont.setItalic(request.getBoolean("italic"));
			if (request.has("underline")
					&& (request.getBoolean("underline") != (targetFont.getUnderline() != 0)))
				createdFont.setUnderline(request.getBoolean("underline") ? (byte) 1 : (byte) 0);
			createdFont.setFontHeight(desiredFontSize);
			xfNumber.setFont(createdFont);
			if (originalFont != null)
			{
				final var richText = new HSSFRichTextString(cell.getStringCellValue());
				richText.applyFont(0, richText.length(),
						(short) createdFont.getIndex());
				cell.setCellValue(richText);
			}

		}

		final var record = workbook.getInternalWorkbook().getExFormatAt(xfNumber.getIndex());
		record.setIndentNotParentAlignment(true);
		record.setAlignment((short) desiredAlignment.ordinal());
		cell.setCellStyle(xfNumber);
		return true;
	}

	public static LegacyCellLocation parseAddress(final HSSFWorkbook workbook,
			final String reference) throws IOException
	{
		final var separator = reference.lastIndexOf(':');
		if ((separator < 1)
				|| !reference.substring(0, separator)
						.matches("sheet[1-9][0-9]*"))
			throw LegacyExcelEditorCodec.invalidFile();

		final var cellAddress = reference.substring(separator + 1);
		if (!LegacyExcelEditorCodec.CELL_REFERENCE_PATTERN
				.matcher(cellAddress).matches())
			throw LegacyExcelEditorCodec.invalidFile();
		try
		{
			final var sheetIndex =
					Integer.parseInt(reference.substring(5, separator)) - 1;
			final var parsed = new CellReference(cellAddress);
			final var column = parsed.getCol();
			final var rowNumber = parsed.getRow();
			if ((sheetIndex < 0) || (sheetIndex >= workbook.getNumberOfSheets())
					|| (rowNumber > 65535) || (column > 255)
					|| LegacyExcelEditorCodec.isInMergedRegion(
							workbook.getSheetAt(sheetIndex), rowNumber, column))
				throw LegacyExcelEditorCodec.invalidFile();
			return new LegacyCellLocation(workbook.getSheetAt(sheetIndex), rowNumber, column);
		}
		catch (final IllegalArgumentException exception)
		{
			throw LegacyExcelEditorCodec.invalidFile();
		}
	}

	public static boolean isInMergedRegion(final HSSFSheet sheet,
			final int rowNumber, final int columnNumber)
	{
		for (final CellRangeAddress range : sheet.getMergedRegions())
			if (range.isInRange(rowNumber, columnNumber)
					&& ((rowNumber != range.getFirstRow())
							|| (columnNumber != range.getFirstColumn())))
				return true;
		return false;
	}

	public static HSSFFont richTextFont(final HSSFWorkbook workbook,
			final HSSFCell cell)
	{
		if (!LegacyExcelEditorCodec.hasRichText(cell))
			return null;

		final var richText = cell.getRichStringCellValue();
		if ((richText.numFormattingRuns() != 1)
				|| (richText.getIndexOfFormattingRun(0) != 0))
			return null;

		final var fontIndex = richText.getFontOfFormattingRun(0);
		if ((fontIndex < 0) || (fontIndex == 4))
			return null;
		try
		{
			final var font = workbook.getFontAt(fontIndex);
			return ((font != null) && (font.getIndex() == fontIndex)) ? font : null;
		}
		catch (final RuntimeException exception)
		{
			return null;
		}
	}

	public static boolean hasRichText(final HSSFCell cell)
	{
		return (cell.getCellType() == CellType.STRING)
				&& (cell.getRichStringCellValue().numFormattingRuns() > 0);
	}

	public static LinkedHashMap<String, SharedStringEntry> sharedStringMap(
			final HSSFWorkbook workbook) throws IOException
	{
		final var result = new LinkedHashMap<String, SharedStringEntry>();
		final var entries = new IdentityHashMap<ExtRst, SharedStringEntry>();
		var cellCount = 0;
		for (var sheetIndex = 0; sheetIndex < workbook.getNumberOfSheets(); sheetIndex++)
		{
			final var internalSheet =
					workbook.getSheetAt(sheetIndex).getSheet();
			final var records = internalSheet.getCellValueIterator();
			while (records.hasNext())
			{
				final Object record = records.next();
				cellCount++;
				if (cellCount > 100_000)
					throw LegacyExcelEditorCodec.invalidFile();
				if (!(record instanceof LabelSSTRecord))
					continue;
				final var stringIndex = ((LabelSSTRecord) record).getSSTIndex();
				final var sharedString =
						workbook.getInternalWorkbook().getSSTString(stringIndex);
				final var extRst = sharedString.getExtendedRst();
				if (extRst == null)
					continue;

				var entry = entries.get(extRst);
				if (entry == null)
				{
					final var storedData =
							(Supplier<?>) extRst.getGenericProperties().get("extraData");
					if (storedData == null)
						throw LegacyExcelEditorCodec.invalidFile();
					final Object extraData = storedData.get();
					final int extraDataSize;
					if (extraData != null)
					{
						if (!(extraData instanceof byte[]))
							throw LegacyExcelEditorCodec.invalidFile();
						extraDataSize = ((byte[]) extraData).length;
					}
					else
						extraDataSize = 0;
					LegacyExcelEditorCodec.reserveMemory(extraDataSize
							+ ((long) extRst.getPhoneticText().length() * 2)
							+ ((long) extRst.getNumberOfRuns() * 32));
					entry = new SharedStringEntry(extRst,
							extraData == null ? new byte[0] : (byte[]) extraData);
					entries.put(extRst, entry);
				}
				final var cell = (CellRecord) record;
				final var address = new CellReference(cell.getRow(), cell.getColumn()).formatAsString(true);
				result.put("sheet" + (sheetIndex + 1) + ":"
						+ address, entry);
			}
		}
		return result;
	}

	public static final Set<String> ALLOWED_CELL_KEYS = Set.of("id", "text",
			"bold", "italic", "underline", "size", "align");

	public static int readU16(final byte[] bytes, final int offset)
	{
		return (bytes[offset] & 0xff)
				| ((bytes[offset + 1] & 0xff) << 8);
	}

	public static long readU32(final int offset, final byte[] bytes)
	{
		return (bytes[offset] & 0xffL) | ((bytes[offset + 1] & 0xffL) << 8)
				| ((bytes[offset + 2] & 0xffL) << 16)
				| ((bytes[offset + 3] & 0xffL) << 24);
	}

	public static void reserveMemory(final long bytes)
	{
		new DocumentReadMemoryGuard()
				.checkAllocation(bytes);
	}

	public static IOException invalidFile()
	{
		return new IOException(
				"Legacy spreadsheet is not safely editable");
	}

	public static void silencePoiLogging() throws IOException
	{
		for (final String loggerName : new String[] {
				"org.apache.poi.hssf.model.InternalWorkbook",
				"org.apache.poi.hssf.model.InternalSheet",
				"org.apache.poi.hssf.usermodel.HSSFWorkbook",
				"org.apache.poi.hssf.usermodel.HSSFSheet",
				"org.apache.poi.poifs.filesystem.POIFSFileSystem",
				"org.apache.poi.poifs.property.PropertyTable",
				"org.apache.poi.poifs.property.DirectoryProperty" })
			LegacyExcelEditorCodec
					.rejectVerboseLogging(
							org.apache.logging.log4j.LogManager.getLogger(loggerName));
	}

	public static void rejectVerboseLogging(final Logger logger)
			throws IOException
	{
		if (logger.isDebugEnabled()
				|| logger.isTraceEnabled())
			throw LegacyExcelEditorCodec.invalidFile();
	}

	public static final class Loaded
			implements LegacyOfficeEditorDocument
	{
		public final byte[] sourceBytes;
		public final byte[] workbookBytes;
		public final JSONObject description;
		public final Map<String, OfficeEditorImageSupport.Media> images;

		public Loaded(final byte[] sourceBytes,
				final byte[] workbookBytes, final JSONObject description,
				final Map<String, OfficeEditorImageSupport.Media> images)
		{
			this.sourceBytes = sourceBytes;
			this.workbookBytes = workbookBytes;
			this.description = description;
			this.images = images;
		}

		@Override
		public String getKind()
		{
			return "excel";
		}

		@Override
		public JSONObject describe() throws IOException
		{
			try
			{
				return new JSONObject(this.description.toString());
			}
			catch (final JSONException exception)
			{
				throw LegacyExcelEditorCodec.invalidFile();
			}
		}

		@Override
		public OfficeEditorImageSupport.Media image(final String id)
		{
			if ((id == null) || !id.matches("[a-f0-9]{64}"))
				return null;
			return this.images.get(id);
		}

		@Override
		public byte[] encode(final JSONArray originalDocumentId) throws IOException
		{
			if (originalDocumentId == null)
				throw LegacyExcelEditorCodec.invalidFile();
			if (originalDocumentId.length() == 0)
				return this.sourceBytes.clone();

			LegacyExcelEditorCodec.silencePoiLogging();
			LegacyExcelEditorCodec.reserveMemory(this.workbookBytes.length * 6L);
			try (final POIFSFileSystem fileSystem = LegacyExcelEditorCodec.openFileSystem(this.workbookBytes))
			{
				final LegacyContainerMetadata customTabsLaunchData = LegacyExcelEditorCodec.readMetadata(fileSystem);
				final var sourceWorkbookBytes =
						LegacyWorkbookRepair.repairLegacyWorkbook(LegacyExcelEditorCodec
								.readStream(fileSystem, (String) customTabsLaunchData.workbookName));
				final var originalRecords =
						LegacyExcelEditorCodec
								.parseRecords(sourceWorkbookBytes);
				try (final var original = LegacyExcelEditorCodec.openWorkbook(sourceWorkbookBytes))
				{
					LegacyExcelEditorCodec
							.checkWorkbookLimits(original);
					final var originalCells =
							LegacyExcelEditorCodec
									.snapshotCells(original, false);
					final var originalCellsWithStaleCache =
							LegacyExcelEditorCodec
									.snapshotCells(original, true);
					final var originalRows =
							LegacyExcelEditorCodec
									.rowSnapshot(original);
					final var originalSharedStrings =
							LegacyExcelEditorCodec
									.sharedStringMap(original);
					final var originalSheets =
							LegacyExcelEditorCodec
									.sheetSnapshot(original);

					var valueEdited = false;
					var recalculateValues = false;
					final var touchedCellIds = new HashSet<String>();
					for (var editIndex = 0; editIndex < originalDocumentId.length();
							editIndex++)
					{
						final var edit = originalDocumentId.getJSONObject(editIndex);
						final Iterator<String> keys = edit.keys();
						while (keys.hasNext())
							if (!LegacyExcelEditorCodec.ALLOWED_CELL_KEYS
									.contains(keys.next()))
								throw LegacyExcelEditorCodec.invalidFile();

						if (!(edit.get("id") instanceof String)
								|| (edit.has("text")
										&& !(edit.get("text") instanceof String))
								|| (edit.has("align")
										&& !(edit.get("align") instanceof String)))
							throw LegacyExcelEditorCodec.invalidFile();

						final var cellId = edit.getString("id");
						if (!touchedCellIds.add(cellId))
							throw LegacyExcelEditorCodec.invalidFile();

						final var location = LegacyExcelEditorCodec
								.parseAddress(original, cellId);
						final var columnNumber = location.column;
						final var rowNumber = location.row;
						final var sheet = location.sheet;
						final var existingRow = sheet.getRow(rowNumber);
						final HSSFCell cell = existingRow == null ? null : existingRow.getCell(columnNumber);
						final var changeText = edit.has("text");
						final var changeStyle = edit.has("bold") || edit.has("italic")
								|| edit.has("underline") || edit.has("size") || edit.has("align");

						if (changeText)
							LegacyExcelEditorCodec.checkText(edit.getString("text"));
						if ((cell == null) && !changeStyle
								&& (!changeText || edit.getString("text").isEmpty()))
							continue;

						final var row = existingRow == null ? sheet.createRow(rowNumber) : existingRow;
						final var editableCell = cell == null ? row.createCell(columnNumber, CellType.BLANK) : cell;
						if (cell == null)
							valueEdited = true;

						if (changeText)
						{
							final var requestedText = edit.getString("text");
							final var currentText = LegacyExcelEditorCodec.cellText(editableCell);
							if ((editableCell.getCellType() == CellType.FORMULA)
									|| (editableCell.getCellType() == CellType.ERROR)
									|| originalSharedStrings.containsKey(cellId)
									|| (LegacyExcelEditorCodec.hasRichText(editableCell)
											&& (LegacyExcelEditorCodec.richTextFont(original, editableCell) == null)))
							{
								final var expectedText = editableCell.getCellType() == CellType.FORMULA
										? "=" + editableCell.getCellFormula() : currentText;
								if (!requestedText.equals(expectedText))
									throw LegacyExcelEditorCodec.invalidFile();
							}
							else if (!requestedText.equals(currentText))
							{
								LegacyExcelEditorCodec
										.setCellText(original, editableCell, requestedText);
								valueEdited = true;
								recalculateValues = true;
							}
						}

						if (!changeStyle)
							continue;
						if (originalSharedStrings.containsKey(cellId)
								|| (LegacyExcelEditorCodec.hasRichText(editableCell)
										&& (LegacyExcelEditorCodec.richTextFont(original,
												editableCell) == null)))
							throw LegacyExcelEditorCodec.invalidFile();
						if (LegacyExcelEditorCodec.applyStyle(original, editableCell, edit))
							valueEdited = true;
					}

					if (!valueEdited)
						return this.sourceBytes.clone();

					if (recalculateValues)
					{
						for (var sheetIndex = 0; sheetIndex < original.getNumberOfSheets(); sheetIndex++)
						{
							final var modifiedSheet = original.getSheetAt(sheetIndex);
							modifiedSheet.getSheet().setUncalced(true);
							final var iterator = modifiedSheet.rowIterator();
							while (iterator.hasNext())
								for (final var cellValue : iterator.next())
									if (cellValue.getCellType() == CellType.FORMULA)
										cellValue.setCellValue("");
						}
						final var internalWorkbook = original.getInternalWorkbook();
						var recalculation = (RecalcIdRecord) internalWorkbook
								.findFirstRecordBySid((short) 0x01c1);
						if (recalculation == null)
						{
							recalculation = new RecalcIdRecord();
							final var countryLocation = internalWorkbook
									.findFirstRecordLocBySid((short) 0x008c);
							internalWorkbook.getWorkbookRecordList().add(countryLocation >= 0
									? countryLocation + 1
									: internalWorkbook.findFirstRecordLocBySid((short) 0x000a), recalculation);
						}
						recalculation.setEngineId(0);
					}

					final var withoutPassword = Biff8EncryptionKey.getCurrentUserPassword();
					byte[] updatedBiffStream;
					try
					{
						Biff8EncryptionKey.setCurrentUserPassword(null);
						updatedBiffStream = original.getBytes();
					}
					finally
					{
						Biff8EncryptionKey.setCurrentUserPassword(withoutPassword);
					}
					final var replacementWorkbook =
							LegacyBiffMerger.mergeWorkbooks(sourceWorkbookBytes,
									updatedBiffStream);
					if (replacementWorkbook.length > (48L * 1024L * 1024L))
						throw LegacyExcelEditorCodec.invalidFile();
					LegacyExcelEditorCodec.compareRecords(originalRecords,
							LegacyExcelEditorCodec.parseRecords(replacementWorkbook),
							recalculateValues);
					final var biffStreamName = (String) customTabsLaunchData.workbookName;
					final var replacementContainer =
							LegacySpreadsheetEditor.rebuildWithReplacement(this.workbookBytes,
									fileSystem, biffStreamName, replacementWorkbook);
					try (final var savedContainer = LegacyExcelEditorCodec
							.openFileSystem(replacementContainer))
					{
						final var savedMetadata =
								LegacyExcelEditorCodec.readMetadata(savedContainer);
						customTabsLaunchData.merge(savedMetadata);
						try (final var saved = LegacyExcelEditorCodec
								.openWorkbook(LegacyExcelEditorCodec
										.readStream(savedContainer, (String) savedMetadata.workbookName)))
						{
							LegacyExcelEditorCodec
									.checkWorkbookLimits(saved);
							if (!originalSheets.equals(LegacyExcelEditorCodec
									.sheetSnapshot(saved)))
								throw LegacyExcelEditorCodec.invalidFile();
							if (!originalSharedStrings.equals(LegacyExcelEditorCodec
									.sharedStringMap(saved)))
								throw LegacyExcelEditorCodec.invalidFile();

							final var savedCells = LegacyExcelEditorCodec
									.snapshotCells(saved, recalculateValues);
							final var requiredCells =
									recalculateValues ? originalCellsWithStaleCache
											: originalCells;
							final Set<String> cellIds = new LinkedHashSet<>(requiredCells.keySet());
							cellIds.addAll(savedCells.keySet());
							for (final String cellId : cellIds)
								if (!touchedCellIds.contains(cellId)
										&& !Objects.equals(
												requiredCells.get(cellId),
												savedCells.get(cellId)))
									throw LegacyExcelEditorCodec.invalidFile();

							final var savedRows = LegacyExcelEditorCodec
									.rowSnapshot(saved);
							for (final var entry : originalRows.entrySet())
								if (!entry.getValue().equals(savedRows.get(entry.getKey())))
									throw LegacyExcelEditorCodec
											.invalidFile();

							if (!LegacyExcelEditorCodec.snapshotCells(original, recalculateValues)
									.equals(savedCells))
								throw LegacyExcelEditorCodec.invalidFile();
						}
					}
					return replacementContainer;
				}
			}
			catch (final DocumentMemoryGuardException exception)
			{
				throw exception;
			}
			catch (final Exception exception)
			{
				throw LegacyExcelEditorCodec.invalidFile();
			}
		}
	}
}
