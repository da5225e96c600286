package com.soltarel.opensudoku.gui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miratia.R;

import com.obmerel.facade.CMainApp;
import com.soltarel.demo.CONFIG_DATA;
import com.soltarel.demo.GameActivity;
import com.soltarel.opensudoku.utils.GenerateSuDoku;

/*
 * 数独关卡: GameActivity runs the level (time, score, stars, result dialogs); this adds the puzzle.
 * Each new level or retry deals a grid from GenerateSuDoku, blanking more cells per row on harder
 * pages (K_MAIN_LEVEL: easy, medium, tricky, hard). A tapped blank cell is selected and the number
 * pad fills or clears it; given cells stay fixed.
 * */
public class SudokuPlayActivity extends GameActivity {
	
	//每行空格数 easy, medium, tricky, hard
	private static final int[] BLANKS_PER_ROW = {3, 4, 5, 6};
	private static final int[] NUMBER_BUTTONS = {R.id.button_1, R.id.button_2, R.id.button_3, 
		R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};
	
	private TextView[] mCells = null;
	private int[] mValues = new int[81];
	private boolean[] mGiven = new boolean[81];
	private int mSelected = -1;
	
	/**
	 * Deals a new puzzle, then lets GameActivity restart the level time. Called from
	 * GameActivity.onCreate (after game_panel, which holds the board, is set), on next level and
	 * on retry.
	 */
	@Override
	protected void resetGame() {
		if (mCells == null) {
			initBoard();
		}
		int nMainLevel = CMainApp.mSetting.getValueInt(CONFIG_DATA.K_MAIN_LEVEL, CONFIG_DATA.V_MAIN_LEVEL_DEFAULT);
		String puzzle = new GenerateSuDoku().generateSudoku(BLANKS_PER_ROW[nMainLevel]);
		mSelected = -1;
		for (int i = 0; i < 81; ++i) {
			mValues[i] = puzzle.charAt(i) - '0';
			mGiven[i] = mValues[i] != 0;
			showCell(i);
		}
		super.resetGame();
	}
	
	/**
	 * Solved when every row, column and 3x3 box holds 1..9 once each (a blank is 0 and never
	 * counts).
	 */
	@Override
	protected boolean checkWin() {
		for (int i = 0; i < 9; ++i) {
			int nRow = 0, nCol = 0, nBox = 0;
			for (int j = 0; j < 9; ++j) {
				nRow |= 1 << mValues[i*9 + j];
				nCol |= 1 << mValues[j*9 + i];
				nBox |= 1 << mValues[(i/3*3 + j/3)*9 + i%3*3 + j%3];
			}
			//位 1~9
			if (nRow != 0x3FE || nCol != 0x3FE || nBox != 0x3FE) {
				return false;
			}
		}
		return true;
	}
	
	private void initBoard() {
		LinearLayout board = (LinearLayout)findViewById(R.id.sudoku_board);
		mCells = new TextView[81];
		for (int r = 0; r < 9; ++r) {
			LinearLayout row = new LinearLayout(this);
			board.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			for (int c = 0; c < 9; ++c) {
				TextView cell = new TextView(this);
				cell.setGravity(Gravity.CENTER);
				cell.setTag(Integer.valueOf(r*9 + c));
				cell.setOnClickListener(mCellListener);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
				//box borders thicker than cell borders
				lp.setMargins(c%3 == 0 ? 2 : 1, r%3 == 0 ? 2 : 1, 0, 0);
				row.addView(cell, lp);
				mCells[r*9 + c] = cell;
			}
		}
		for (int i = 0; i < NUMBER_BUTTONS.length; ++i) {
			findViewById(NUMBER_BUTTONS[i]).setOnClickListener(mNumberListener);
		}
		findViewById(R.id.button_clear).setOnClickListener(mNumberListener);
	}
	
	private void showCell(int i) {
		TextView cell = mCells[i];
		cell.setText(mValues[i] == 0 ? "" : String.valueOf(mValues[i]));
		cell.setTextColor(mGiven[i] ? Color.BLACK : Color.BLUE);
		if (i == mSelected) {
			cell.setBackgroundColor(Color.YELLOW);
		}
		else {
			cell.setBackgroundColor(((i/27 + i%9/3)%2 == 0) ? Color.WHITE : Color.LTGRAY);
		}
	}
	
	//选中空格
	private View.OnClickListener mCellListener = new View.OnClickListener() {
		public void onClick(View v) {
			int i = (Integer)v.getTag();
			if (!mGiven[i]) {
				int nOld = mSelected;
				mSelected = i;
				if (nOld >= 0) {
					showCell(nOld);
				}
				showCell(i);
			}
		}
	};
	
	//数字键盘: 1~9 填入, clear 清空
	private View.OnClickListener mNumberListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mSelected >= 0) {
				int nValue = 0;
				for (int i = 0; i < NUMBER_BUTTONS.length; ++i) {
					if (v.getId() == NUMBER_BUTTONS[i]) {
						nValue = i + 1;
					}
				}
				mValues[mSelected] = nValue;
				showCell(mSelected);
			}
		}
	};
	
}
