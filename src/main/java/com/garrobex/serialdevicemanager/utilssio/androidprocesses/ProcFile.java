/*
 * A text file is read once into content when the object is constructed. After that, length reports
 * that string's character count, not the size on disk. writeToParcel writes the absolute path and
 * then the content, and the Parcel constructor reads them back in that same order, so the two must
 * stay aligned.
 */
package com.garrobex.serialdevicemanager.utilssio.androidprocesses;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/*
 * File whose content is read once on creation and that can be passed
 * inside a Parcel. */
public class ProcFile extends File implements Parcelable {
    public final String content;

    /**
     * Lines are joined with a single "\n" and no trailing one, so a file holding "a\r\nb\n" gives
     * "a\nb".
     */
    protected static String readFile(String path) throws IOException {
        BufferedReader reader = null;
        try {
            StringBuilder output = new StringBuilder();
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            String separator = "";
            while (line != null) {
                output.append(separator).append(line);
                separator = "\n";
                line = reader.readLine();
            }
            return output.toString();
        } finally {
            // An error while closing is dropped, so it cannot replace the returned text or an
            // exception already thrown by the read.
            try {
                if (reader != null) reader.close();
            } catch(IOException ex) { }
        }
    }

    protected ProcFile(String path) throws IOException {
        super(path);
        content = readFile(path);
    }

    /**
     * The read order must match writeToParcel: path first, then content.
     */
    protected ProcFile(Parcel input) {
        super(input.readString());
        this.content = input.readString();
    }

    public static final Creator<ProcFile> CREATOR = new Creator<ProcFile>() {
        public ProcFile createFromParcel(Parcel source) {
            return new ProcFile(source);
        }

        public ProcFile[] newArray(int size) {
            return new ProcFile[size];
        }
    };

    /**
     * Counts characters of the cached content, so the result does not change after construction.
     */
    public long length() {
        return content.length();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel source, int flags) {
        source.writeString(getAbsolutePath());
        source.writeString(content);
    }

}
