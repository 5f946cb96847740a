/*
 * Converts a CSV file into a one-sheet XLSX workbook named after the CSV's base name, with every
 * field stored as wrapped text. Lines are read one at a time, and commas inside double quotes are
 * removed before each line is split. While rows are written, the longest text in each column and a
 * height for each row are tracked. Column widths are set from those lengths after all rows are
 * done, and then the workbook is written to the output path.
 */
package net.telrario.officereader.utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import com.ralderen.utils.StreamUtil;
import com.ralderen.utils.FileUtil;
import com.ralderen.utils.LogUtil;
import com.ralderen.utils.ObjectUtil;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ConvertCsvToXlsx {
	private static final int CHARS_PER_LINE = 48;
	
	public static boolean convert(final String csvFilePath, final String xlsxFilePath) throws Exception {
		// Returns false without touching any file when either path is null or empty. I/O errors
		// propagate to the caller.
		if(ObjectUtil.isAnyEmpty(csvFilePath, xlsxFilePath)) {
			return false;
		}

		XSSFWorkbook workBook = new XSSFWorkbook();
		Sheet sheet = workBook.createSheet(FileUtil.getBaseName(new File(csvFilePath).getName()));
		BufferedReader csvFileReader = new BufferedReader(new InputStreamReader(new FileInputStream(csvFilePath)));
		
		BufferedOutputStream xlxsOutputStream = null;
		try {
			int rowCount = 0;
			int maxColumnCount = 0;
			String line;
			int cellWidth = 16;
			float calHeight = cellWidth;
			
			XSSFCellStyle wrapStyle = workBook.createCellStyle();
			wrapStyle.setWrapText(true);
			wrapStyle.setVerticalAlignment(VerticalAlignment.CENTER);

			ArrayList<Integer> longestColumnCellSize = new ArrayList<>();

			while((line = csvFileReader.readLine()) != null) {
				// Removes each comma that is followed by an odd number of quotes up to the end of
				// the line, meaning a comma inside a quoted field. For example, a,"b,c",d becomes
				// a,"bc",d and splits into three cells, with the quotes kept.
				line = line.replaceAll(",(?!(?:[^\"]*\"[^\"]*\")*[^\"]*$)", "");
				// split drops trailing empty fields, so a,b,, gives two cells.
				String[] aLine = line.split(",");
				
				if(aLine.length > maxColumnCount) {
					maxColumnCount = aLine.length;
				}
				
				Row row = sheet.createRow(rowCount++);
				for(int cellNum = 0; cellNum < aLine.length; cellNum++) {
					Cell cell = row.createCell(cellNum);
					cell.setCellType(CellType.STRING);
					cell.setCellValue(aLine[cellNum]);
					cell.setCellStyle(wrapStyle);
					
					int currentCellSize = aLine[cellNum].length();
					if(longestColumnCellSize.size() <= cellNum) {
						longestColumnCellSize.add(currentCellSize);
					} else if(currentCellSize > longestColumnCellSize.get(cellNum)) {
						longestColumnCellSize.set(cellNum, currentCellSize);
					}

					if(currentCellSize > CHARS_PER_LINE) {
						// Integer division counts 48-character lines: 100 characters give (2 + 1)
						// * 16 = 48 points. The tallest cell in the row decides the row height.
						float rl = ((currentCellSize / CHARS_PER_LINE) + 1) * cellWidth;
						if(rl > calHeight) {
							calHeight = rl;
						}
					}
				}
				
				row.setHeightInPoints(calHeight);
				// Reset so that each row's height depends only on its own cells.
				calHeight = cellWidth;
			}
			
			// Every index below maxColumnCount has an entry, because the widest row added one
			// entry per column.
			for(int col = 0; col < maxColumnCount; col++) {
				LogUtil.log(col + " : " + longestColumnCellSize.get(col));
				// Adds four characters of padding and caps the result at 48. Widths are in 1/256
				// of a character, so a longest cell of 10 gives 14 * 256 = 3584.
				int columIndex = longestColumnCellSize.get(col) + 4;
				if(columIndex >= CHARS_PER_LINE) {
					columIndex = CHARS_PER_LINE;
				}
				sheet.setColumnWidth(col, columIndex * 256);
			}

			xlxsOutputStream = new BufferedOutputStream(new FileOutputStream(xlsxFilePath));
			workBook.write(xlxsOutputStream);
			xlxsOutputStream.flush();
		} finally {
			StreamUtil.closeAll(csvFileReader, xlxsOutputStream);
		}
		
		return true;
	}
}
