package com.elsano.qc.utils.csv;

import com.elsano.qc.utils.Utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Optional;

public class CSVUtilities
{
	private CSVUtilities()
	{
		super();
	}

	/**
	 * Returns the first line of the file. Returns null if the file cannot be opened or read, and
	 * also if the file is empty, because readLine gives null at end of input.
	 */
	public static String header(String inputFile)
	{
		try (BufferedReader br = new BufferedReader(new FileReader(inputFile)))
		{
			return br.readLine();
		}
		catch (IOException exception)
		{
			return null;
		}
	}

	public static String[] headerColumns(String inputFile)
	{
		String header = header(inputFile);
		if (header == null)
			return null;

		// Splits on bare commas with no quote handling. Trailing empty tokens are kept, so the
		// header "a,b," yields three columns, the last one empty.
		String[] tokens = header.split(",", -1);
		int num_tokens = tokens.length;
		String[] headerCols = new String[num_tokens];
		for (int i = 0; i < num_tokens; i++)
		{
			headerCols[i] = tokens[i].trim();
		}

		return headerCols;
	}

	/**
	 * Returns false on any bad argument, unreadable file, malformed row or write error. The output
	 * file is always deleted and rewritten, never appended to.
	 */
	public static boolean scaleColumnValues(String inputFile, String outputFile, int colIndex, double scalingFactor)
	{
		// Get the file
		File iFile = new File(inputFile);
		// Check the file exists. 
		if (!iFile.exists())
			return false;

		// Check the extension of the file
		Optional<String> inputExt = Utilities.extension(inputFile);
		if (inputExt.isEmpty())
			return false;
		// File must have the specified extension.
		if (!inputExt.get().equalsIgnoreCase("csv"))
			return false;

		// Check the extension of the file
		Optional<String> outputExt = Utilities.extension(outputFile);
		if (outputExt.isEmpty())
			return false;
		// File must have the specified extension.
		if (!outputExt.get().equalsIgnoreCase("csv"))
			return false;

		// A factor this close to zero (magnitude under 1.0e-6) is rejected rather than used to
		// zero the column.
		if (Math.abs(scalingFactor) < 1.0e-6)
			return false;

		if (colIndex < 0)
			return false;

		// Get the column headers. This also checks the existence of the file.
		String[] headerCols = headerColumns(inputFile);
		if (headerCols == null)
			return false;
		int numCols = headerCols.length;
		if (colIndex >= numCols)
			return false;

		// Check whether the output file exists. If so, then delete it.
		File oFile = new File(outputFile);
		if (oFile.exists())
		{
			boolean deleteOK = oFile.delete();
			if (!deleteOK)
				return false;
		}

		try (BufferedReader br = new BufferedReader(new FileReader(inputFile)))
		{
			// Opened in append mode, but the file was deleted above, so it starts empty. It is
			// closed by the inner finally, including on an early return from the loop.
			BufferedWriter bw = new BufferedWriter(new FileWriter(outputFile, true));

			try
			{
				// The header is read through a separate reader, so the first line of br still has
				// to be skipped below.
				String header = header(inputFile);
				if (header == null)
					return false;
				bw.write(header);
				bw.newLine();

				// Suck up the existing header.
				String line = br.readLine();

				StringBuilder sbLine = new StringBuilder();

				while ((line = br.readLine()) != null)
				{
					// Parse the line of data into tokens.
					String[] lineTokens = line.split(",", -1);
					// Every data row must split into exactly as many tokens as the header. For
					// example, header "a,b,c" and row "1,2" ends with false.
					if (lineTokens.length != numCols)
						return false;

					// Get the current value of the column for conversion.
					String colValueStr = lineTokens[colIndex].trim();
					double colValue;
					try
					{
						colValue = Double.parseDouble(colValueStr);
					}
					catch (NumberFormatException exception)
					{
						return false;
					}

					// Scale the column value
					double colValueScaled = colValue * scalingFactor;

					// Reconstruct the line with the scaled value.
					sbLine.setLength(0);
					// The other tokens are copied untrimmed. The scaled value is written in
					// Double's text form, so "2" scaled by 1.5 becomes "3.0".
					for (int i = 0; i < colIndex; i++)
					{
						sbLine.append(lineTokens[i]);
						sbLine.append(",");
					}
					sbLine.append(colValueScaled);
					// No trailing comma is written when the scaled column is the last one.
					if (colIndex < (lineTokens.length - 1))
					{
						sbLine.append(",");
						for (int i = colIndex + 1; i < lineTokens.length; i++)
						{
							sbLine.append(lineTokens[i]);
							if (i != (lineTokens.length - 1))
								sbLine.append(",");
						}
					}

					// Write out the line.
					String lineScaled = sbLine.toString();
					bw.write(lineScaled);
					bw.newLine();
				}
			}
			finally
			{
				// Close the writer.
				bw.close();
			}

		}
		catch (IOException exception)
		{
			return false;
		}
		
		return true;
	}
}
