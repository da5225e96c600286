/*
 * Public fields for a folder id, sudoku id and file; the ids are boxed Longs, so they may be null.
 */
package com.soltarel.opensudoku.gui.exporting;

import java.io.File;

public class FileExportTaskParams {
	public Long folderID;
	public Long sudokuID;
	public File file;
}
