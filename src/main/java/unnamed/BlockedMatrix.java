package unnamed;

import java.io.Serializable;

import org.apache.commons.math3.exception.DimensionMismatchException;

/**
 * A matrix implementation in which the elements are partitioned into square blocks and are accessed block by block.
 * Each block is represented by a double[] array.
 */
public final class BlockedMatrix extends BaseMatrix implements Serializable
{	
	private static final long serialVersionUID = 4991895511313664478L;

	//edge length of the square blocks
	private static final int BLOCK_SIZE = 52;
	
	public final int rows;
	public final int cols;
	public final int blockRows;
	public final int blockCols;
	
	/**
	 * Blocks are kept in row-major block order, so block (bi, bj) is at index bi * blockCols + bj.
	 * Each block is itself row-major, and its row stride is that block's own width.
	 */
	public final double[][] blocks;

    //Allocates a new matrix with the given number of rows and columns. The entries are initially all zero.
	public BlockedMatrix(int rows, int cols)
	{
		super(rows, cols);
		
		this.rows = rows;
		this.cols = cols;
		// This is ceiling division. For example, rows = 105 gives (105 + 51) / 52 = 3 block rows,
		// and the last one holds a single row.
		this.blockRows = (rows + BLOCK_SIZE - 1) / BLOCK_SIZE;
		this.blockCols = (cols + BLOCK_SIZE - 1) / BLOCK_SIZE;
		
		this.blocks = allocateBlocks(rows, cols);
	}
	
    /* Creates a blocked matrix with the given dimensions. The blocks are given by the function parameter.
     * The dimension of the matrix provides information about the block structure.
     * The ordering of the blocks in the method parameter is (block traversal) row major */
	public BlockedMatrix(int rows, int cols, double[][] blocks)
	{
		super(rows, cols);
		
		this.rows = rows;
		this.cols = cols;
		this.blockRows = (rows + BLOCK_SIZE - 1) / BLOCK_SIZE;
		this.blockCols = (cols + BLOCK_SIZE - 1) / BLOCK_SIZE;

		// The given array is stored as is, without a copy, so the caller and this matrix share the
		// same blocks.
		this.blocks = blocks;
		
		// Only the first blockRows * blockCols entries are checked. If there are fewer entries
		// than that, an ArrayIndexOutOfBoundsException is thrown.
		int index = 0;
		
		for (int bi = 0; bi < blockRows; bi++)
		{
			// For example, rows = 105 and bi = 2 gives 105 - 104 = 1 row.
			int rs = (bi == (blockRows - 1) ? rows - bi * BLOCK_SIZE : BLOCK_SIZE); //the height of the block row
			
			for (int bj = 0; bj < blockCols; bj++)  
			{
				//check for consistency of the input with the given dimenions
				if (blocks[index].length != blockWidth(bj) * rs)
				{
					throw new DimensionMismatchException(blocks[index].length, blockWidth(bj) * rs);
				}
				
				index++;
			}
		}		
	}
	
    /**
     * Allocates an array of blocks for a matrix with the given dimension. The blocks are distinguished by row and columns block index,
     * and all blocks are zero-initialized double arrays.
     * 
     * @param rows the number of rows of the final matrix
     * @param cols the number of columns of the final matrix
     * @return the blocks in row-major block order
     */
	public static double[][] allocateBlocks(int rows, int cols)
	{
		// If rows or cols is 0, the result is an empty array.
		int blockRows = (rows + BLOCK_SIZE - 1) / BLOCK_SIZE;
		int blockCols = (cols + BLOCK_SIZE - 1) / BLOCK_SIZE;
		
		//allocate blocks
		double[][] blocks = new double[blockRows * blockCols][];
		//allocate each block
		int index = 0;
		for (int i = 0; i < blockRows; i++)
		{
			int rs = i * BLOCK_SIZE;
			int re = Math.min(rs + BLOCK_SIZE, rows);
			
			int height = re - rs;
			
			for (int j = 0; j < blockCols; j++) 
			{
				int cs = j * BLOCK_SIZE;
				int ce = Math.min(cs + BLOCK_SIZE, cols);

				int width = ce - cs;
				
				blocks[index] = new double[height * width];
				index++;
			}
		}
		
		return blocks;
	}
	
	@Override
	public final BaseMatrix createMatrix(int rows, int cols)
	{
		return new BlockedMatrix(rows, cols);
	}

	@Override
	public final int getColumnDimension()
	{
		return this.cols;
	}

	@Override
	public final double[][] getData()
	{
		double[][] values = new double[this.rows][this.cols];
		
		// For example, cols = 120 gives 120 - 2 * 52 = 16.
		int lastBlockColWidth = this.cols - (this.blockCols - 1) * BLOCK_SIZE; //width of the last column block
		
		//for each row block
		for (int bi = 0; bi < this.blockRows; bi++)
		{
			//determine range of the row block
			int rs = bi * BLOCK_SIZE;
			int re = Math.min(rs + BLOCK_SIZE, this.rows);
			
			//row offsets within the full-width blocks and within the last block
			int rowOffset = 0;
			// Full-width blocks have a row stride of BLOCK_SIZE, but the last block column has a
			// stride of lastBlockColWidth, so each needs its own offset.
			int lastRowOffset = 0;
			
			//process each row of the row block
			for (int r = rs; r < re; r++)
			{
				double[] row = values[r];
				
				//jump through the column blocks
				int blockIndex = bi * this.blockCols;
				int colOffset = 0;
				
				//all but the last block are always full-width
				for (int bj = 0; bj < this.blockCols - 1; bj++)
				{
					System.arraycopy(this.blocks[blockIndex], rowOffset, row, colOffset, BLOCK_SIZE);
					
					colOffset += BLOCK_SIZE;
					blockIndex++;
				}
				
				//last column
				System.arraycopy(this.blocks[blockIndex], lastRowOffset, row, colOffset, lastBlockColWidth);
				
				rowOffset += BLOCK_SIZE;
				lastRowOffset += lastBlockColWidth;
			}
		}
		return values;
	}

	@Override
	public final double getEntry(int row, int col)
	{
		MatrixChecks.checkRow(this, row);
		MatrixChecks.checkColumn(this, col);

		//block coordinates
		int bi = row / BLOCK_SIZE;
		int bj = col / BLOCK_SIZE;
		
		//index of this element in the block
		int index = (col - bj * BLOCK_SIZE) + blockWidth(bj) * (row - bi * BLOCK_SIZE);
		
		//block index
		int blockIndex = bi * this.blockCols + bj;
		
		// Example with cols = 120 and entry (60, 110): the block is 1 * 3 + 2 = 5, and the offset
		// is (110 - 104) + 16 * (60 - 52) = 134.
		return this.blocks[blockIndex][index];
	}

	@Override
	public final int getRowDimension()
	{
		return this.rows;
	}

	@Override
	public final BaseMatrix multiply(BaseMatrix m)
	{
		if (m instanceof BlockedMatrix)
		{
			return this.multiply((BlockedMatrix) m);
		}
		else
		{
			// The other operand is read one element at a time through getEntry, because its
			// storage layout is unknown.
			MatrixChecks.checkMultiplicable(this, m);

			BlockedMatrix res = new BlockedMatrix(this.rows, m.getColumnDimension());

			//index of the block in the result matrix
			int blockIndex;

			//loop over all row blocks
			for (int bi = 0; bi < res.blockRows; bi++ )
			{
				//row range
				int rs = bi * BLOCK_SIZE;
				int re = Math.min(rs + BLOCK_SIZE, this.rows);

				//loop over all column blocks
				for (int bj = 0; bj < res.blockCols; bj++ )
				{
					//column range
					int cs = bj * BLOCK_SIZE;
					int ce = Math.min(cs + BLOCK_SIZE, m.getColumnDimension());

					//calculate the index of the target block
					blockIndex = bi * res.blockCols + bj;
					//the unwrapped block
					double[] bc = res.blocks[blockIndex];

					//loop through the common dimension blocks
					for (int bk = 0; bk < this.blockCols; bk++)
					{
						//block width
						int bw = blockWidth(bk);

						//the unwrapped block
						double[] block = this.blocks[bi * this.blockCols + bk];

						int ks = bk * BLOCK_SIZE;

						int idxRow = 0;

						//index into the result block
						int idxColumn = 0;

						// idxRow steps through the rows of this block with stride bw, while k
						// walks down the matching rows of m, starting at ks.
						for (int r = rs; r < re; r++, idxRow += bw)
						{
							int idxRowEnd = idxRow + bw;

							for (int c = cs; c < ce; c++, idxColumn++)
							{
								double sum = 0;

								//multiply and accumulate over all column/row entries
								int k = ks;

								for (int idx = idxRow; idx < idxRowEnd; idx++, k++)
								{
									sum += block[idx] * m.getEntry(k, c);
								}

								// The result block starts at zero, and each bk adds its partial
								// product, so the order of the bk loop does not change which terms
								// are summed.
								bc[idxColumn] += sum;
							}
						}	
					}
				}	
			}

			return res;
		}
	}

	@Override
	public final void setEntry(double value, int row, int col)
	{
		MatrixChecks.checkRow(this, row);
		MatrixChecks.checkColumn(this, col);

		//block coordinates
		int bi = row / BLOCK_SIZE;
		int bj = col / BLOCK_SIZE;

		//index of this element in the block
		int index = (col - bj * BLOCK_SIZE) + blockWidth(bj) * (row - bi * BLOCK_SIZE);

		//block index
		int blockIndex = bi * this.blockCols + bj;

		this.blocks[blockIndex][index] = value;

	}

	@Override
	public final BaseMatrix transpose()
	{
		BlockedMatrix m = new BlockedMatrix(this.cols, this.rows);

		int blk = 0; //block index

		for (int bj = 0; bj < this.blockCols; bj++)
		{
			for (int bi = 0; bi < this.blockRows; bi++)
			{
				// Source block (bi, bj) becomes result block (bj, bi). Because the result has
				// blockRows equal to this.blockCols, incrementing blk visits the result blocks in
				// row-major order.
				double[] t = m.blocks[blk++]; //result block
				double[] s = this.blocks[bj + (bi * this.blockCols)]; //source block
				//processes each block of the resulting matrix
				//i.e. each block is the transpose of a block of the original source matrix

				//row range of the result block (column range of the source block)
				int rs = bj * BLOCK_SIZE;
				int re = Math.min(rs + BLOCK_SIZE, this.cols);

				//column range of the result block (row range of the source block)
				int cs = bi * BLOCK_SIZE;
				int ce = Math.min(cs + BLOCK_SIZE, this.rows);

				int index = 0;

				for (int r = rs; r < re; r++) 
				{
					// The source block is (re - rs) columns wide, so adding h to idx moves one
					// source row down in the same column.
					int h = re - rs; //row stride of the source block
					int idx = r - rs;

					for (int c = cs; c < ce; c++) 
					{
						t[index++] = s[idx];
						idx += h;
					}
				}
			}
		}
		
		return m;
	}

	@Override
	public final void walkInBlockOrder(DoubleMatrix visitor, int rowTo, int colFrom, int colTo)
	{
		MatrixChecks.checkSubMatrix(this, rowTo, colFrom, colTo);
		
		// The offset must be set before any cell is delivered to the visitor.
		visitor.offset = colFrom;

		//the block width. For all but the last there is always BLOCK_SIZE elements, for the last block there might be fewer.
		int blockWidth;
		
		//loop over all row blocks up to rowTo
		for (int bi = 0; bi < rowTo / BLOCK_SIZE + 1; bi++)
		{
			//row range clamped
			int rs = Math.max(bi * BLOCK_SIZE, 0);
			// rowTo and colTo are inclusive, which is why the bounds use rowTo + 1 and colTo + 1.
			int re = Math.min((bi + 1) * BLOCK_SIZE, rowTo + 1);
			
			//loop over all blocks in the row
			for (int bj = colFrom / BLOCK_SIZE; bj < colTo / BLOCK_SIZE + 1; bj++)
			{
				//width of the this block
				blockWidth = blockWidth(bj);
				
				//column range clamped
				int cs = Math.max(bj * BLOCK_SIZE, colFrom);
				int ce = Math.min((bj + 1) * BLOCK_SIZE, colTo + 1);

				int blockIndex = bi * this.blockCols + bj;

				//the unwrapped block
				double[] block = this.blocks[blockIndex]; 
				
				for (int r = rs; r < re; r++)
				{
					// This is the position of column cs within row r of the block, and it accounts
					// for colFrom starting partway into the block.
					int index = blockWidth * (r - rs) + cs - bj * BLOCK_SIZE;

					for (int c = cs; c < ce; c++)
					{
						visitor.setCell(block[index++], r, c);
					}
				}
			}
		}
	}

	@Override
	public final void walkInBlockOrder(MatrixWriter visitor)
	{
		//index of the current block
		int blockIndex = 0;

		//range of the current block
		int rs, re;
		int cs, ce;

		for (int bi = 0; bi < this.blockRows; bi++)
		{
			rs = bi * BLOCK_SIZE;
			re = Math.min(rs + BLOCK_SIZE, this.rows);

			for (int bj = 0; bj < this.blockCols; bj++)
			{
				cs = bj * BLOCK_SIZE;
				ce = Math.min(cs + BLOCK_SIZE, this.cols);

				int index = 0;
				double[] block = this.blocks[blockIndex];

				for (int r = rs; r < re; r++)
				{
					for (int c = cs; c < ce; c++)
					{
						// A plain running index works here because the cells are visited in the
						// same row-major order in which the block stores them.
						visitor.setCell(block[index++], r, c);
					}
				}

				//increase blockIndex
				blockIndex++;
			}
		}

	}

	@Override
	public final void walkInRowOrder(DoubleMatrix visitor, int rowTo, int colFrom, int colTo)
	{
		MatrixChecks.checkSubMatrix(this, rowTo, colFrom, colTo);

		visitor.offset = colFrom;

		//the block width. For all but the last there is always BLOCK_SIZE elements, for the last block there might be fewer.
		int blockWidth;

		//loop over all row blocks up to rowTo
		for (int bi = 0; bi < rowTo / BLOCK_SIZE + 1; bi++)
		{
			//row range clamped
			int rs = Math.max(bi * BLOCK_SIZE, 0);
			int re = Math.min((bi + 1) * BLOCK_SIZE, rowTo + 1);

			//loop over all rows of this block
			for (int r = rs; r < re; r++)
			{
				//loop over all blocks in the row
				for (int bj = colFrom / BLOCK_SIZE; bj < colTo / BLOCK_SIZE + 1; bj++)
				{
					//width of the this block
					blockWidth = blockWidth(bj);

					//column range clamped
					int cs = Math.max(bj * BLOCK_SIZE, colFrom);
					int ce = Math.min((bj + 1) * BLOCK_SIZE, colTo + 1);

					int blockIndex = bi * this.blockCols + bj;

					//the unwrapped block
					double[] block = this.blocks[blockIndex]; 

					int index = blockWidth * (r - rs) + cs - bj * BLOCK_SIZE;

					for (int c = cs; c < ce; c++)
					{
						visitor.setCell(block[index++], r, c);
					}
				}
			}
		}
	}

	@Override
	public final void walkInRowOrder(MatrixWriter visitor)
	{
		int blockWidth; //width of the current block

		int rowOffset;

		//range of the current block
		int rs, re;
		int cs, ce;

		for (int bi = 0; bi < this.blockRows; bi++)
		{
			rs = bi * BLOCK_SIZE;
			re = Math.min(rs + BLOCK_SIZE, this.rows);

			for (int r = rs; r < re; r++)
			{
				for (int bj = 0; bj < this.blockCols; bj++)
				{
					blockWidth = blockWidth(bj);
					cs = bj * BLOCK_SIZE;
					ce = Math.min(cs + BLOCK_SIZE, this.cols);

					int blockIndex = bi * this.blockCols + bj;
					double[] block = this.blocks[blockIndex];

					rowOffset = (r - rs) * blockWidth;

					for (int c = cs; c < ce; c++)
					{
						visitor.setCell(block[rowOffset++], r, c);
					}
				}
			}
		}

	}

    //Returns the width of a block with the given column block index.
	public final int blockWidth(int bj)
	{
		// bj must be within 0..blockCols-1. For example, cols = 104 gives a last width of 104 - 52
		// = 52, which is a full block.
		if (bj == this.blockCols - 1)
		{
			return this.cols - bj * BLOCK_SIZE;
		}
		else
		{
			return BLOCK_SIZE;
		}

	}


    //Standard matrix multiplication working directly on the blocks of both operands.
    //@param other the right-hand operand
    //@return a new BlockedMatrix resulting from multiplying this with other.
	public final BlockedMatrix multiply(BlockedMatrix other)
	{	
		MatrixChecks.checkMultiplicable(this, other);

		BlockedMatrix res = new BlockedMatrix(this.rows, other.cols);

        //index of the block in the result matrix
		int blockIndex;

        //the block width of the result matrix
		int rcols;

        //the block width of the current ("vertical") block of this
		int bcols;

        //offsets of the next three rows within the block of the other operand
		int k1;
		int k2;
		int k3;

        //the current result block
		double[] resBlock;
        //the two current operands
		double[] block;
		double[] m2;
		int rowOffset; //the row offset within the block		

        //loop over all row blocks
		for (int bi = 0; bi < res.blockRows; bi++ )
		{
            //row range
			int rs = bi * BLOCK_SIZE;
			int re = Math.min(rs + BLOCK_SIZE, this.rows);

            //loop over all column blocks
			for (int bj = 0; bj < res.blockCols; bj++ )
			{
                //The width of the current vertical column block. This can be any value less or equal than BLOCK_SIZE.
				rcols = res.blockWidth(bj);

                //span to 4 rows of the other operand
				k1 = rcols;
				// k1, k2 and k3 are offsets one, two and three rows below k in m2, whose row
				// stride is rcols.
				k2 = k1 + rcols;
				k3 = k2 + rcols;

                //calculate the index of the target block
				blockIndex = bi * res.blockCols + bj;
                //the unwrapped block
				resBlock = res.blocks[blockIndex];

                //loop through the common dimension blocks
				for (int bk = 0; bk < this.blockCols; bk++)
				{
                    //block width
					bcols = blockWidth(bk);

                    //the unwrapped block
					block = this.blocks[bi * this.blockCols + bk]; 
					// This takes block (bk, bj) of other. Its height equals bcols, because
					// this.cols == other.rows.
					m2 = other.blocks[bj + (bk * other.blockCols)];

					double sum;
					int idxResult = 0;

					for (int r = rs; r < re; r++)
					{
						rowOffset = (r - rs) * bcols;
						int rowOffsetEnd = rowOffset + bcols;

						for (int c = 0; c < rcols; c++)
						{
							sum = 0;

                            //multiply and accumulate over all column/row entries, 4 at a time
							int k = c;
							int idx = rowOffset;

							// The bound end - 3 keeps idx + 3 in range. For example, bcols = 10
							// gives two 4-wide steps followed by two tail steps, and bcols = 52
							// needs no tail.
							for (; idx < rowOffsetEnd - 3; idx += 4, k += 4 * rcols)
							{
								// The four products are added together before being added to sum,
								// so the result can differ in the last bits from the element-wise
								// multiply.
								sum += block[idx] * m2[k] 
								+ block[idx + 1] * m2[k + k1] 
								+ block[idx + 2] * m2[k + k2]
								+ block[idx + 3] * m2[k + k3];
							}

                            //in case the common dimension is not a multiple of 4
							for (; idx < rowOffsetEnd; idx++, k += rcols)
							{
								sum += block[idx] * m2[k];
							}

							// idxResult restarts at zero for each bk, and the partial products
							// accumulate into the same result block.
							resBlock[idxResult++] += sum;
						}
					}	
				}
				//result block is done
			}	
		}

		return res;
	}

}
