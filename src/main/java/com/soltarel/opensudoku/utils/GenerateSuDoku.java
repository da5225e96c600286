/*
 * Builds a 9x9 digit grid by choosing one seed grid at random and relabeling its digits through a
 * random permutation of 1 to 9, then blanks cells and returns the grid as a string. generateShuDu
 * drives the first part, and creatSudokuArray writes its result into the shared tmpArray.
 * generateSudoku then zeroes cells of that array in place, so a grid returned by one call is
 * overwritten by the next call on the same instance.
 */
package com.soltarel.opensudoku.utils;

import java.util.ArrayList;
import java.util.Random;

public class GenerateSuDoku {

	/**
	 * Each seed is a 9x9 grid of digits 1 to 9; because the later relabeling is one-to-one, two
	 * cells hold equal digits in the output only if they were equal in the seed.
	 */
	private static final int [][][] SEED_ARRAYs = {{
		{8,7,4,9,3,5,6,2,1},
		{1,3,5,6,8,2,9,7,4},
		{6,9,2,1,4,7,8,3,5},
		{2,1,6,7,5,4,3,8,9},
		{3,4,9,8,6,1,2,5,7},
		{7,5,8,2,9,3,4,1,6},
		{4,6,7,5,2,8,1,9,3},
		{5,8,3,4,1,9,7,6,2},
		{9,2,1,3,7,6,5,4,8},
	},{
		{5,9,8,3,1,6,2,7,4},
		{3,7,6,5,2,4,8,9,1},
		{2,1,4,7,9,8,6,3,5},
		{9,5,3,1,4,2,7,6,8},
		{4,6,2,9,8,7,1,5,3},
		{7,8,1,6,5,3,9,4,2},
		{6,3,5,2,7,1,4,8,9},
		{8,2,7,4,3,9,5,1,6},
		{1,4,9,8,6,5,3,2,7},
	},
	{
		{2,7,8,9,4,6,5,3,1},
		{6,1,3,8,2,5,7,4,9},
		{9,5,4,3,7,1,8,6,2},
		{3,6,5,2,8,7,9,1,4},
		{7,2,9,6,1,4,3,5,8},
		{8,4,1,5,9,3,2,7,6},
		{4,9,7,1,3,8,6,2,5},
		{5,3,2,4,6,9,1,8,7},
		{1,8,6,7,5,2,4,9,3},
	},
	{
		{4,7,5,9,1,8,3,2,6},
		{3,8,6,7,4,2,1,9,5},
		{1,9,2,6,5,3,4,8,7},
		{8,5,4,3,6,9,2,7,1},
		{2,6,3,8,7,1,9,5,4},
		{7,1,9,5,2,4,8,6,3},
		{6,4,8,1,9,5,7,3,2},
		{5,3,1,2,8,7,6,4,9},
		{9,2,7,4,3,6,5,1,8},
	},
	{
		{5,1,6,4,3,9,7,8,2},
		{3,8,4,7,1,2,5,6,9},
		{2,7,9,5,6,8,4,1,3},
		{8,2,3,6,9,4,1,7,5},
		{4,5,7,2,8,1,9,3,6},
		{9,6,1,3,5,7,2,4,8},
		{7,3,2,9,4,6,8,5,1},
		{6,4,8,1,2,5,3,9,7},
		{1,9,5,8,7,3,6,2,4},
	},
	{
		{4,8,3,1,9,6,5,2,7},
		{5,7,1,3,4,2,6,9,8},
		{2,6,9,8,5,7,4,1,3},
		{3,9,6,5,8,1,2,7,4},
		{7,1,2,6,3,4,8,5,9},
		{8,5,4,7,2,9,3,6,1},
		{6,2,8,9,1,3,7,4,5},
		{1,3,7,4,6,5,9,8,2},
		{9,4,5,2,7,8,1,3,6},
	},
	{
		{4,5,3,9,7,2,1,8,6},
		{8,9,2,6,5,1,4,3,7},
		{6,7,1,8,4,3,5,9,2},
		{7,2,6,5,8,4,9,1,3},
		{3,1,4,7,2,9,8,6,5},
		{5,8,9,3,1,6,7,2,4},
		{1,3,5,4,6,8,2,7,9},
		{2,6,7,1,9,5,3,4,8},
		{9,4,8,2,3,7,6,5,1},
	},
	{
		{1,5,9,7,4,8,3,6,2},
		{8,6,2,3,9,5,1,7,4},
		{4,3,7,2,6,1,9,8,5},
		{6,1,4,8,7,3,2,5,9},
		{3,2,5,9,1,6,7,4,8},
		{7,9,8,5,2,4,6,1,3},
		{5,8,6,1,3,2,4,9,7},
		{9,4,3,6,5,7,8,2,1},
		{2,7,1,4,8,9,5,3,6},
	},
	{
		{4,6,5,8,3,1,2,7,9},
		{7,8,2,4,9,6,3,1,5},
		{1,3,9,5,7,2,4,6,8},
		{6,9,4,1,2,5,8,3,7},
		{3,2,8,6,4,7,5,9,1},
		{5,1,7,9,8,3,6,4,2},
		{8,4,1,2,6,9,7,5,3},
		{2,5,3,7,1,4,9,8,6},
		{9,7,6,3,5,8,1,2,4},
	},
	{
		{6,5,2,8,4,1,3,9,7},
		{7,3,1,9,2,6,8,5,4},
		{8,9,4,5,3,7,2,6,1},
		{5,7,8,3,9,2,1,4,6},
		{4,2,3,1,6,5,9,7,8},
		{9,1,6,7,8,4,5,2,3},
		{1,6,7,2,5,3,4,8,9},
		{3,8,5,4,7,9,6,1,2},
		{2,4,9,6,1,8,7,3,5},
	}
	};
	
	private int[][] tmpArray;
	
	public GenerateSuDoku(){
		tmpArray = new int[9][9];
	}
	
	private ArrayList<Integer> creatNineRondomArray(){
		ArrayList<Integer> list = new ArrayList<Integer>();
		Random  rand = new Random();
		int randomNum;
		// Draws until nine distinct values are collected, so the result is a random permutation of
		// 1 to 9; i advances only on a new value.
		for(int i = 0; i < 9; ){
			randomNum = rand.nextInt(9) + 1;
			if(list.contains(randomNum)){
				continue;
			}else{
				list.add(randomNum);
				i++;
			}
		}
		return list;
	}
	
	/***
	 * 
	 * creat a new sudoku array
	 */
	private int[][] creatSudokuArray(int[][] seed_array, ArrayList<Integer> randomList){
		//generate a new seed array
		for(int i = 0; i < 9; i++){
			for(int j = 0; j < 9; j++){
				tmpArray[i][j] = seed_array[i][j];
			}
		}
		
		//replace array with random array
		for(int i = 0; i < 9; i++){
			for(int j = 0; j < 9; j++){
				for (int k = 0; k < 9; k++) {
					// Each digit becomes the one after it in the list, wrapping around: for the
					// list [4,9,2,7,1,8,3,5,6], 4 becomes 9 and 6 becomes 4. Without the break,
					// the new 9 would match again at k=1 and shift a second time.
					if(tmpArray[i][j] == randomList.get(k)){
						tmpArray[i][j] = randomList.get((k + 1) % 9);
						break;
					}
				}
			}
		}
		
		return tmpArray;
	}
	
	public String generateSudoku(int dif){
		int[][] array_data = generateShuDu();
		for (int i = 0; i < 9; i++) {
			// Blanks dif distinct cells in each row: landing on a cell that is already zero undoes
			// the increment, so the row draws again; with dif 0 the grid stays full.
			for (int j = 0; j < dif; j++) {
				int rand = (int) (Math.random() * 9);
				if (array_data[i][rand] == 0) {
					j--;
				} else {
					array_data[i][rand] = 0;
				}
			}
		}
		
		// Zeros mark blanks in the 81-digit row-major string, so a first row starting 0 3 0 makes
		// the string start with "030".
		String ret = "";
		for(int i=0;i<9;i++){
			for(int j=0;j<9;j++){
				ret = ret + array_data[i][j];
			}
		}
		
		return ret;
	}
	
	public int[][] generateShuDu(){
		int rIndex;
		Random rand = new Random();
		rIndex = rand.nextInt(SEED_ARRAYs.length);
		if ( rIndex < 0 || rIndex >= SEED_ARRAYs.length ) { 
			rIndex = 0;
		}
		//creat a rondom array
		ArrayList<Integer> randomList = creatNineRondomArray();
		
		return creatSudokuArray(SEED_ARRAYs[rIndex], randomList);
	}

}
