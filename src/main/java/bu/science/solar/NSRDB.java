/*
 * Reads a comma-separated file into data, one NSRDB_Line per row after the first; any read or
 * parse error prints a stack trace and ends the read, keeping rows already added.
 */
package bu.science.solar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

public class NSRDB {

	public Vector<NSRDB_Line> data = new Vector<NSRDB_Line>();

	public void readDataBase(String path){

		String input;

		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(path)));

			// Skip the header line
			input = reader.readLine();
			while ((input = reader.readLine()) != null) {

				NSRDB_Line l = new NSRDB_Line();

				l.input(input);


				if(l==null)System.out.println("NULL!");



				// Rows are appended, so calling readDataBase again adds to earlier results.
				data.add(l);

			}

			reader.close();


		} catch (Exception err) {

			err.printStackTrace();
		}


	}

}
