/*
 * Copies the current logcat buffer into a file under /sdcard, replacing any earlier content. It
 * writes one line per entry, each ended with CRLF.
 */
package com.garrobex.utils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LogcatWriter {
	public static void doWriteLogcat(String strLogname) {
        try {

            // "-d" dumps the buffer and exits, so the readLine loop ends; "-v time" puts a
            // timestamp on each line.
            Process process = Runtime.getRuntime().exec("logcat -d -v time");
            BufferedReader bufferedReader = new BufferedReader(
            new InputStreamReader(process.getInputStream()));

            // Passing false for append truncates an existing file of the same name.
            FileOutputStream file = new FileOutputStream("/sdcard/"+strLogname, false);
            OutputStreamWriter fileStream = new OutputStreamWriter(file); 
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
            	fileStream.write(line);
            	fileStream.append("\r\n");
            }
            // The writer is closed first so its buffered text reaches the file before the stream
            // is closed.
            fileStream.close();
            file.close();
            bufferedReader.close();
        } catch (IOException e) {
        }
    }
}
