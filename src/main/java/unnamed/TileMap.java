/*
 * A map drawn from tiles in one of two forms that readMap picks. One is a full grid of tile bytes
 * kept in memory; the other is a set of block records from which only a window of blocks around
 * the view is expanded. paintView clips to the visible part and, for block maps, has updateWindow
 * move the window. updateWindow parses entering blocks through loadBlock into three parallel cache
 * Vectors. refreshCache then moves them into the window, returns leaving blocks to the cache and
 * trims the cache to Background.cacheLimit. paintTiles draws grid cells as clipped cuts of tile
 * images, or each block's cells by tile id.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TileMap extends GameObject {
   private int tileWidth;
   private int tileHeight;
   private int cols;
   private int rows;
   /**
    * Tile id for each tile-set index; in block mode a negative id is not drawn.
    */
   private short[] tileIds;
   /**
    * Image for each tile-set index, from Background.load; grid mode uses the same cell value to
    * pick both the image and the cut within it.
    */
   private GameObject[] tileImages;
   /**
    * Cell values in grid mode; null in block mode, which is how paintTiles, getWidth and byteSize
    * tell the two modes apart.
    */
   private byte[][] grid;
   /**
    * Block row and column of the window's top-left block; -1 when no window is loaded.
    */
   private short layerRow = -1;
   private short layerCol = -1;
   /**
    * Window of expanded blocks, indexed [block row][block col][cell row][cell col]; a negative
    * cell is empty.
    */
   private byte[][][][] blocks;
   /**
    * For each window block, tile-row offset << 16 | tile-column offset, which is the map position
    * of its first cell.
    */
   private int[][] blockOffsets;
   /**
    * cacheKeys, cacheOffsets and cacheData are parallel, one element per cached block, oldest
    * first; keys are row << 16 | col.
    */
   private Vector cacheKeys = new Vector();
   private Vector cacheOffsets = new Vector();
   private Vector cacheData = new Vector();
   /** Block mode: each block's record (addCacheEntry's layout) by key row << 16 | col. */
   private Hashtable blockRecords;
   /**
    * Block size in pixels, from readMap; the map is in block mode only when both values are above
    * 0.
    */
   private int blockWidth;
   private int blockHeight;
   /** Objects placed on the map, sorted by y; null when the map has none. */
   public ResourceIndex objects;

   public final int getTileWidth() {
      return this.tileWidth;
   }

   public final int getTileHeight() {
      return this.tileHeight;
   }

   /**
    * Sets the tile counts that getWidth and getHeight use in block mode; grid maps take their size
    * from the grid.
    */
   public final void setCols(int cols) {
      this.cols = cols;
   }

   public final void setRows(int rows) {
      this.rows = rows;
   }

   /**
    * Reads the tile size, a byte count and that many tile ids, loading the image for each id; a
    * negative count makes the array allocation throw.
    */
   public final void readTileSet(DataInputStream stream) throws IOException {
      this.tileWidth = stream.readShort();
      this.tileHeight = stream.readShort();
      byte count = stream.readByte();
      this.tileIds = new short[count];
      this.tileImages = new GameObject[count];

      for(int n = 0; n < count; ++n) {
         this.tileIds[n] = stream.readShort();
         this.tileImages[n] = Background.load(this.tileIds[n], true);
      }

   }

   /**
    * Reads the tile size, two dimension shorts, the tile set, then one byte per cell with the
    * first grid index outermost; paintTiles and getWidth read that first index as the row.
    */
   public final void readGrid(DataInputStream stream) throws IOException {
      this.tileWidth = stream.readShort();
      this.tileHeight = stream.readShort();
      this.cols = stream.readShort();
      this.rows = stream.readShort();
      byte count = stream.readByte();
      this.tileIds = new short[count];
      this.tileImages = new GameObject[count];

      int n;
      for(n = 0; n < count; ++n) {
         this.tileIds[n] = stream.readShort();
         this.tileImages[n] = Background.load(this.tileIds[n], true);
      }

      this.grid = new byte[this.cols][this.rows];

      for(n = 0; n < this.cols; ++n) {
         for(int m = 0; m < this.rows; ++m) {
            this.grid[n][m] = stream.readByte();
         }
      }

   }

   /**
    * Parses one block record and appends it to the cache Vectors. The record holds a short
    * tile-row offset, a byte cell-row count, a short tile-column offset and a byte cell-column
    * count, then the cells row by row. No duplicate check is made here; loadBlock checks before
    * calling.
    */
   public final Vector addCacheEntry(DataInputStream stream, int row, int col) throws IOException {
      short offsetHigh = stream.readShort();
      byte height = stream.readByte();
      short offsetLow = stream.readShort();
      byte width = stream.readByte();
      byte[][] cells = new byte[height][width];

      for(int r = 0; r < height; ++r) {
         for(int c = 0; c < width; ++c) {
            cells[r][c] = stream.readByte();
         }
      }

      // keys and offsets pack two 16-bit values into one int
      this.cacheKeys.addElement(new Integer((row << 16 & -65536) + (col & '\uffff')));
      // For example, row 2 and col 7 give key 131079 (2 × 65536 + 7), and tile offsets 3 and 5
      // pack the same way into 196613. The masks keep a negative low half from borrowing from the
      // high half.
      this.cacheOffsets.addElement(new Integer((offsetHigh << 16 & -65536) + (offsetLow & '\uffff')));
      this.cacheData.addElement(cells);
      // Returns the live key Vector.
      return this.cacheKeys;
   }

   public final void paintStub(Graphics graphics, int x, int y, int anchor) {
   }

   /**
    * Draws the map area whose corner is viewX, viewY into the screen rectangle x, y, width,
    * height, and leaves the clip fully open at the end.
    */
   public final void paintTiles(Graphics graphics, int x, int y, int viewX, int viewY, int width, int height) {
      graphics.setClip(x, y, width, height);
      if (this.grid != null) {
         int firstCol;
         // Computes the visible tile range. For example, viewX 40 with 16-pixel tiles starts at
         // column 2, drawn 8 pixels left of x. The range is clamped to the grid, whose first index
         // is the row.
         firstCol = viewX / this.tileWidth;
         int firstRow = viewY / this.tileHeight;
         int lastCol = firstCol + DeviceInfo.ceilDiv(width, this.tileWidth);
         int lastRow = firstRow + DeviceInfo.ceilDiv(height, this.tileHeight);
         if (firstCol < 0) {
            firstCol = 0;
         }

         if (firstRow < 0) {
            firstRow = 0;
         }

         if (lastCol >= this.grid[0].length) {
            lastCol = this.grid[0].length - 1;
         }

         if (lastRow >= this.grid.length) {
            lastRow = this.grid.length - 1;
         }

         for(int row = firstRow; row <= lastRow; ++row) {
            for(int col = firstCol; col <= lastCol; ++col) {
               int tileX = (col - firstCol) * this.tileWidth + x - viewX % this.tileWidth;
               int tileY = (row - firstRow) * this.tileHeight + y - viewY % this.tileHeight;
               // Each tile is clipped to its intersection with the area, so partial edge tiles do
               // not spill out.
               int clipX = tileX > x ? tileX : x;
               int clipY = tileY > y ? tileY : y;
               int clipW = tileX + this.tileWidth < x + width ? this.tileWidth - (clipX - tileX) : x + width - clipX;
               int clipH = tileY + this.tileHeight < y + height ? this.tileHeight - (clipY - tileY) : y + height - clipY;
               graphics.setClip(clipX, clipY, clipW, clipH);
               int imageWidth = 0;
               imageWidth = GameObject.getImageWidth(this.tileImages[this.grid[row][col]], 0);
               // tiles per row in the tile image
               int perRow = imageWidth / this.tileWidth + (imageWidth % this.tileWidth == 0 ? 0 : 1);
               // Cell value v selects cut v % perRow, v / perRow of its image. An image 100 pixels
               // wide with 16-pixel tiles gives perRow 7, so v 9 is column 2, row 1. The whole
               // image is drawn shifted by the cut's position, and the clip shows only that tile.
               int srcX = this.grid[row][col] % perRow * this.tileWidth;
               int srcY = this.grid[row][col] / perRow * this.tileHeight;
               GameObject.drawImage(graphics, this.tileImages[this.grid[row][col]], tileX - srcX, tileY - srcY, 0);
            }
         }
      } else {
         // Block mode draws every cell of each window block at its map position, with the base
         // taken from the block's packed offsets times the tile size.
         for(int blockRow = 0; blockRow < this.blocks.length; ++blockRow) {
            for(int blockCol = 0; blockCol < this.blocks[blockRow].length; ++blockCol) {
               byte[][] block = this.blocks[blockRow][blockCol];
               int baseX = (this.blockOffsets[blockRow][blockCol] & '\uffff') * this.tileWidth;
               int baseY = (this.blockOffsets[blockRow][blockCol] >>> 16 & '\uffff') * this.tileHeight;

               for(int cellRow = 0; cellRow < block.length; ++cellRow) {
                  for(int cellCol = 0; cellCol < block[cellRow].length; ++cellCol) {
                     byte tile;
                     if ((tile = block[cellRow][cellCol]) >= 0) {
                        int tileX = baseX + cellCol * this.tileWidth;
                        int tileY = baseY + cellRow * this.tileHeight;
                        int visibility;
                        // Only cells whose classify result against the view rectangle is 2 or 4
                        // are drawn.
                        if (((visibility = DeviceInfo.classify(tileX, tileY, this.tileWidth, this.tileHeight, viewX, viewY, width, height)) == 2 || visibility == 4) && this.tileIds[tile] >= 0) {
                           // skip tiles that reach into the next block
                           boolean draw = true;
                           // The boundary uses Background.blockWidth and blockHeight, which
                           // updateWindow sets from this map; tiles in the last block row and
                           // column are still drawn when they pass that boundary.
                           if (blockCol < this.blocks[blockRow].length - 1 && tileX + this.tileWidth > (this.layerCol + blockCol + 1) * Background.blockWidth) {
                              draw = false;
                           }

                           if (blockRow < this.blocks.length - 1 && tileY + this.tileHeight > (this.layerRow + blockRow + 1) * Background.blockHeight) {
                              draw = false;
                           }

                           if (draw) {
                              // Map coordinates become screen coordinates by subtracting the view
                              // corner and adding x, y.
                              GameObject.drawById(graphics, this.tileIds[tile], tileX + x - viewX, tileY + y - viewY, 0);
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Opens the clip to the full coordinate range; paintView restores the caller's clip
      // afterwards.
      graphics.setClip(0, 0, 32767, 32767);
   }

   /**
    * Rebuilds the window at firstRow, firstCol with the given size. A position that was also in
    * the previous window at prevRow, prevCol keeps its old block; any other position takes its
    * block out of the cache, so updateWindow must load it there first. Passing -1 for either
    * previous coordinate treats every position as new. The previous window must have the same
    * size, which updateWindow ensures.
    */
   public final Vector refreshCache(int firstRow, int firstCol, int prevRow, int prevCol, int rowCount, int colCount) {
      int row;
      int r;
      if (this.blocks == null) {
         this.blocks = new byte[rowCount][colCount][][];
         this.blockOffsets = new int[rowCount][colCount];
      }

      byte[][][][] newBlocks = new byte[rowCount][colCount][][];
      int[][] newOffsets = new int[rowCount][colCount];
      // Marks which old window positions were carried over, indexed by the old position.
      byte[][] reused = new byte[rowCount][colCount];

      int c;
      int col;
      for(r = 0; r < rowCount; ++r) {
         for(c = 0; c < colCount; ++c) {
            row = firstRow + r;
            col = firstCol + c;
            int index;
            if (prevRow < 0 || prevCol < 0 || row < prevRow || row >= prevRow + rowCount || col < prevCol || col >= prevCol + colCount) {
               Integer key = new Integer((row << 16 & -65536) + (col & '\uffff'));
               if (this.cacheKeys.contains(key)) {
                  index = this.cacheKeys.indexOf(key);
                  newBlocks[r][c] = (byte[][])this.cacheData.elementAt(index);
                  newOffsets[r][c] = (Integer)this.cacheOffsets.elementAt(index);
                  this.cacheKeys.removeElementAt(index);
                  this.cacheOffsets.removeElementAt(index);
                  this.cacheData.removeElementAt(index);
               } else {
                  // On a cache miss the position is left null.
                  System.out.println("随机层刷新缓冲区错误！");
               }
            } else {
               newBlocks[r][c] = this.blocks[row - prevRow][col - prevCol];
               newOffsets[r][c] = this.blockOffsets[row - prevRow][col - prevCol];
               reused[row - prevRow][col - prevCol] = 1;
            }
         }
      }

      // blocks that left the view go back into the cache
      if (prevRow >= 0 && prevCol >= 0) {
         for(r = 0; r < rowCount; ++r) {
            for(c = 0; c < colCount; ++c) {
               if (reused[r][c] == 0) {
                  Integer key = new Integer((prevRow + r << 16 & -65536) + (prevCol + c & '\uffff'));
                  int index;
                  // Any entry with the same key is removed first, so each key appears only once
                  // and the returned block goes to the newest end.
                  if ((index = this.cacheKeys.indexOf(key)) >= 0) {
                     this.cacheKeys.removeElementAt(index);
                     this.cacheOffsets.removeElementAt(index);
                     this.cacheData.removeElementAt(index);
                  }

                  this.cacheKeys.addElement(key);
                  this.cacheOffsets.addElement(new Integer(this.blockOffsets[r][c]));
                  this.cacheData.addElement(this.blocks[r][c]);
               }
            }
         }
      }

      int limit = Background.cacheLimit;

      // Trims from the front, dropping the oldest blocks, until at most Background.cacheLimit
      // remain.
      while(this.cacheKeys.size() > limit) {
         this.cacheKeys.removeElementAt(0);
         this.cacheOffsets.removeElementAt(0);
         this.cacheData.removeElementAt(0);
      }

      this.blocks = null;
      this.blockOffsets = null;
      this.blocks = newBlocks;
      this.blockOffsets = newOffsets;
      // The window corner is stored for the next call's overlap test and for paintTiles' block
      // boundaries.
      this.layerRow = (short)firstRow;
      this.layerCol = (short)firstCol;
      return this.cacheKeys;
   }

   /**
    * Map body after GameObject's kind byte. A mode byte: 0 is a whole grid (readGrid); 1 is a
    * tile set (readTileSet), shorts cols and rows in tiles, shorts block width and height in
    * pixels, shorts block rows and block cols, then one block record per block, row by row, in
    * addCacheEntry's layout. Then a byte: 1 when an object table (ResourceIndex) follows.
    */
   public final void readMap(DataInputStream stream) throws IOException {
      if (stream.readByte() == 0) {
         this.readGrid(stream);
      } else {
         this.readTileSet(stream);
         this.cols = stream.readShort();
         this.rows = stream.readShort();
         this.blockWidth = stream.readShort();
         this.blockHeight = stream.readShort();
         int blockRows = stream.readShort();
         int blockCols = stream.readShort();
         this.blockRecords = new Hashtable();

         for(int r = 0; r < blockRows; ++r) {
            for(int c = 0; c < blockCols; ++c) {
               // Each block record is copied into its own byte array so that loadBlock can later
               // parse it with addCacheEntry. A record is 6 + height × width bytes, so 4 × 8 cells
               // make 38.
               ByteArrayOutputStream bytes = new ByteArrayOutputStream();
               DataOutputStream out = new DataOutputStream(bytes);
               out.writeShort(stream.readShort());
               int height = stream.readByte();
               out.writeByte(height);
               out.writeShort(stream.readShort());
               int width = stream.readByte();
               out.writeByte(width);
               byte[] cells = new byte[height * width];
               stream.readFully(cells);
               out.write(cells);
               // The key is r << 16 | c, matching the key loadBlock builds.
               this.blockRecords.put(new Integer((r << 16 & -65536) + (c & '\uffff')), bytes.toByteArray());
            }
         }
      }

      if (stream.readByte() == 1) {
         this.objects = new ResourceIndex();
         this.objects.load(stream);
      }
   }

   /**
    * Pixel width: grid row length times tile width, or cols times tile width in block mode; frame
    * is not used.
    */
   public int getWidth(int frame) {
      return this.grid != null ? this.grid[0].length * this.tileWidth : this.cols * this.tileWidth;
   }

   public int getHeight(int frame) {
      return this.grid != null ? this.grid.length * this.tileHeight : this.rows * this.tileHeight;
   }

   /**
    * Gives a size estimate: one byte per grid cell, or in block mode only the cached blocks, each
    * counted as blockWidth × blockHeight / 16, plus 64. For example, 10 cached 64 × 64 blocks give
    * 10 × 4096 / 16 + 64 = 2624.
    */
   public int byteSize() {
      return this.grid != null ? this.grid.length * this.grid[0].length : this.cacheKeys.size() * this.blockWidth * this.blockHeight / 16 + 64;
   }

   /** Draws the whole map with its top-left corner at x, y, keeping the caller's clip. */
   public void draw(Graphics g, int x, int y, int frame, int mode) {
      this.paintView(g, x, y, 0, 0, this.getWidth(0), this.getHeight(0));
   }

   /**
    * Draws the part of the map whose top-left corner is viewX, viewY into x, y, width, height,
    * inside the caller's clip, which is restored afterwards. A block map first brings the blocks
    * of that view into its window.
    */
   public final void paintView(Graphics g, int x, int y, int viewX, int viewY, int width, int height) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipW = g.getClipWidth();
      int clipH = g.getClipHeight();
      // left to bottom is the area cut down to the caller's clip. An area spanning 0 to 100 with a
      // clip from 20 to 80 gives 20 to 80, and the view is shifted by the same 20 pixels.
      int left = x > clipX ? x : clipX;
      int top = y > clipY ? y : clipY;
      int right = x + width < clipX + clipW ? x + width : clipX + clipW;
      int bottom = y + height < clipY + clipH ? y + height : clipY + clipH;
      if (right > left && bottom > top && (this.grid != null || this.blockRecords != null)) {
         // The window is sized from the whole area, not just the visible part.
         this.updateWindow(viewX, viewY, width, height);
         // paintTiles clips to its area, so it is handed the visible part only.
         this.paintTiles(g, left, top, viewX + left - x, viewY + top - y, right - left, bottom - top);
      }

      g.setClip(clipX, clipY, clipW, clipH);
   }

   /**
    * Block mode: moves the block window so it covers the view, reading the blocks that enter it
    * from their records. Grid maps have nothing to do.
    */
   public final void updateWindow(int viewX, int viewY, int viewWidth, int viewHeight) {
      if (this.blockRecords != null && this.blockWidth > 0 && this.blockHeight > 0) {
         // paintTiles reads the block size from Background, so it is set here before the window
         // changes.
         Background.blockWidth = this.blockWidth;
         Background.blockHeight = this.blockHeight;
         int firstRow = viewY < 0 ? 0 : viewY / this.blockHeight;
         int firstCol = viewX < 0 ? 0 : viewX / this.blockWidth;
         // Two extra blocks in each direction cover views that straddle block edges. A 240-pixel
         // view over 64-pixel blocks needs 240 / 64 + 2 = 5 rows; viewY 100 starts at row 1, and
         // those 5 rows span 64 to 384, covering 100 to 340.
         int rowCount = viewHeight / this.blockHeight + 2;
         int colCount = viewWidth / this.blockWidth + 2;
         boolean sameSize = this.blocks != null && this.blocks.length == rowCount && this.blocks[0].length == colCount;
         // Nothing is read while the window keeps its size and corner.
         if (!sameSize || firstRow != this.layerRow || firstCol != this.layerCol) {
            // A resized window cannot reuse the old one, so every position counts as new.
            int prevRow = sameSize ? this.layerRow : -1;
            int prevCol = sameSize ? this.layerCol : -1;
            if (!sameSize) {
               this.blocks = null;
               this.blockOffsets = null;
            }

            for(int r = firstRow; r < firstRow + rowCount; ++r) {
               for(int c = firstCol; c < firstCol + colCount; ++c) {
                  // Only blocks not already in the old window are loaded into the cache, before
                  // refreshCache takes them out.
                  if (prevRow < 0 || r < prevRow || r >= prevRow + rowCount || c < prevCol || c >= prevCol + colCount) {
                     this.loadBlock(r, c);
                  }
               }
            }

            this.refreshCache(firstRow, firstCol, prevRow, prevCol, rowCount, colCount);
         }
      }
   }

   /** Drops the block window, so the next draw reads its blocks again. */
   public final void resetWindow() {
      this.blocks = null;
      this.blockOffsets = null;
      // The cache Vectors are kept, so blocks still cached are reused when the window is rebuilt.
      this.layerRow = -1;
      this.layerCol = -1;
   }

   /**
    * Puts the block at row, col into the cache unless it is already there, parsing its record from
    * blockRecords.
    */
   private void loadBlock(int row, int col) {
      Integer key = new Integer((row << 16 & -65536) + (col & '\uffff'));
      if (!this.cacheKeys.contains(key)) {
         byte[] record = (byte[])this.blockRecords.get(key);
         if (record == null) {
            // a block outside the map is empty
            record = new byte[6];
         }

         try {
            this.addCacheEntry(new DataInputStream(new ByteArrayInputStream(record)), row, col);
         } catch (IOException e) {
            // A read error is printed and the block is left out of the cache.
            e.printStackTrace();
         }
      }
   }
}
