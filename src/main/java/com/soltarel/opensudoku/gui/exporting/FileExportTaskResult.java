/*
 * Public fields reporting an export outcome: a success flag, the file and an error message.
 */
package com.soltarel.opensudoku.gui.exporting;

import java.io.File;

public class FileExportTaskResult {
	public boolean successful;
	public File file;
	public String error;
}
