package drarevan.persistence;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SQLParser implements AutoCloseable {
	// marks the start of a line comment in the script
	private static final String sqlComment = "--";
	// terminates a statement in the script
	private static final String eol = ";";

	// reader for the SQL script file
	BufferedReader reader;

	public SQLParser(String filename) throws FileNotFoundException {
		reader = new BufferedReader(new FileReader(filename));
	}

	public void close() throws IOException {
		reader.close();
	}

	/**
	 * joins lines up to the next ';' into one statement, dropping "--"
	 * comments. returns null at the end of the file.
	 */
	public String getNextStatement() throws IOException {
		// text after the ';' on a line is dropped. a ';' inside a "--" comment ends no statement.
		String result = null;
		String line = null;
		StringBuilder statement = new StringBuilder();
		int index;

		while ((line = reader.readLine()) != null) {
			index = line.indexOf(eol);
			int comment = line.indexOf(sqlComment);

			if (comment != -1 && comment < index) {
				index = -1;
			}

			if (index != -1) {
				line = line.substring(0, index).trim();

				if (line.length() > 0) {
					statement.append(line);
				}

				// a ';' with nothing buffered does not end a statement. the empty remainder falls
				// through and reading goes on.
				if (statement.length() > 0) {
					result = statement.toString();
					break;
				}
			}

			// lines are joined with a single space, e.g. "CREATE TABLE x (" and "ID INT);" give
			// "CREATE TABLE x ( ID INT".
			line = line.trim();

			if (line.length() > 0) {
				index = line.indexOf(sqlComment);

				if (index != -1) {
					line = line.substring(0, index);
				}

				statement.append(line.trim());
				statement.append(' ');
			}
		}

		// text after the last ';' is dropped and null is returned.
		return result;
	}
}
