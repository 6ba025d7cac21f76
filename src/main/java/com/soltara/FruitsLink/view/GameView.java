/*
 * Draws a tile board from an int[][] map indexed [column][row], where 0 is empty and a value v
 * shows icons.get(v-1). It also outlines selected cells and turns touches into cell indices for an
 * OnItemClickListener. A caller hands a matched pair's path to drawLine, and the next onDraw
 * paints the path, empties its two end cells, clears the selection and calls TidyMap. TidyMap
 * picks a shift pattern from the static level and slides the remaining tiles into the gaps through
 * MovePoints.
 */
package com.soltara.FruitsLink.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.soltara.FruitsLink.util.GameParams;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class GameView extends View {
	private int offsetX = 0;                       // 绘制开始偏移
	private int offsetY = 0;                       // 绘制开始偏移
	
	private int[][] map;
	private OnItemClickListener mOnClickListener;
	private List<Bitmap> icons;
	private int iconWidth;
	private int iconHeight; 
	
	private List<Point> selected = new ArrayList<Point>();

	public List<Point> getSelected() {
		return selected;
	}

	public void setSelected(List<Point> selected) {
		this.selected = selected;
	}

	public void setIcons(List<Bitmap> icons) {
		this.icons = icons;
	}
	
	public int getIconWidth() {
		return iconWidth;
	}

	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	public int getIconHeight() {
		return iconHeight;
	}

	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}

	public interface OnItemClickListener{
		public void onClick (Point pos);
	}
	
	public void setOnItemClickListener(OnItemClickListener l){
		this.mOnClickListener = l;
	}

	public void setMap(int[][] map) {
		this.map = map;
		invalidate();
	}
	
	public GameView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(changed){
			// Centers the inner length-2 columns. For example, an 800-pixel-wide view with 10
			// columns of 100-pixel icons has a margin of 0, so offsetX is 100 and column 1 draws
			// at x 0. The map and icon sizes must be set before a changed layout.
			offsetX = iconWidth - (right - left - (map.length-2)*iconWidth)/2;
			offsetY = iconHeight - (bottom - top - (map[0].length-2)*iconHeight)/2;
		}
	}
	
	/**
	 * Inverse of index2screen by integer division: with offsetX 100 and icon width 100, a touch at
	 * x 0 gives column 1.
	 */
	private Point screen2index(int x, int y){
		return new Point((offsetX+x)/iconWidth, (offsetY+y)/iconHeight);
	}
	
	private Point index2screen(int x, int y){
		return new Point(iconWidth*x-offsetX, iconHeight*y-offsetY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Point startPoint = index2screen(0, 0);
		Paint paint = new Paint();
		paint.setColor(0xFF0000FF);
	
		for (int i = 0; i < map.length; i++) {
			for (int j = 0; j < map[i].length; j++) {
				if (map[i][j] == 0)
					continue;
				Bitmap bmp = icons.get(map[i][j] - 1);
				Point p =  index2screen(i, j);
				canvas.drawBitmap(bmp, null, new Rect(p.x, p.y, p.x + iconWidth, p.y+iconHeight), null);
			}
		}

		for(Point position: selected){
			Paint rectPaint = new Paint();
			rectPaint.setColor(0xFFFF0000);
			rectPaint.setStyle(Paint.Style.STROKE);
			rectPaint.setStrokeWidth(4);
			Point p =  index2screen(position.x, position.y);
			canvas.drawRect(p.x,p.y, p.x+iconWidth, p.y+iconHeight, rectPaint);
		}

		//绘制连通路径
		if(path != null && path.length >= 2){
			for(int i=0; i < path.length-1; i++){
				Paint linePaint = new Paint();
				linePaint.setARGB(255, 255, 0, 0);
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setStrokeWidth(4);
				Point from = index2screen(path[i].x, path[i].y);
				Point to = index2screen(path[i+1].x, path[i+1].y);
				canvas.drawLine(from.x+iconWidth/2, from.y+iconHeight/2, to.x+iconWidth/2, to.y+iconHeight/2, linePaint);
			}
			//清空路径数据部分
			Point p = path[0];
			// The path was drawn from the old map. Now its first and last cells are emptied,
			// TidyMap shifts tiles into the gaps, and the selection and path are dropped, so the
			// line and both tiles are gone from the next redraw.
			map[p.x][p.y] = 0;
			p = path[path.length - 1];
			map[p.x][p.y] = 0;
			TidyMap(path[0],p);
			selected.clear();
			path = null;
		}
	}

	public void setBmpList(GameParams gameParams) {

		List<byte[]> mBmpList = new ArrayList<byte[]>();
		byte[] bytes;
		for(int i=0;i<icons.size();i++){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			icons.get(i).compress(Bitmap.CompressFormat.PNG, 0, baos);
			bytes = baos.toByteArray();
			mBmpList.add(bytes);
		}
		gameParams.setBmpList(mBmpList);
	}

	private Point[] path = null;
	
	public void drawLine(Point[] path){
		this.path = path;
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			int x = (int)event.getX(); 
			int y = (int)event.getY();
			Point p = screen2index(x,y);
			// Indices 1 through length-1 count as on the board. A tap on a non-empty cell reaches
			// the listener, which must be set by then, and any in-range down event is claimed,
			// even on an empty cell.
			if(p.x >= 1 && p.x <= map.length-1 && p.y>=1 && p.y<=map[0].length-1){
				ret = true;
				if(map[p.x][p.y] != 0){
					mOnClickListener.onClick(p);
				}
			}
		}
		return ret;
	}

	public static int level;
	public static final int s_LevelCount = 10;
	public static final int s_Up = 0;
	public static final int s_Down = 1;
	public static final int s_Left = 2;
	public static final int s_Right = 3;
	
	// 消除后按当前关卡的方式整理地图
	public void TidyMap(Point pPoint_1,Point pPoint_2)
	{
		// Stage (level-1)%10+1 picks the pattern: 1 packs left, 3 pushes away from the middle
		// columns, 5 folds toward the middle rows, 6 packs up then left, 8 folds toward the middle
		// columns and 9 packs up. Stages 2, 4, 7 and 10 leave tiles in place, and case 0 only
		// arises for level 0 and some negative levels.
		switch ((level -1 ) % s_LevelCount +1)
		{
		case 0:
			UpDownLeave( pPoint_1, pPoint_2);
			break;
		case 1:
			AllLeft( pPoint_1, pPoint_2);
			break;
		case 3:
			LeftRightLeave( pPoint_1, pPoint_2);
			break;
		case 5:
			UpDownFold( pPoint_1, pPoint_2);
			break;
		case 6:
			AllUpLeft( pPoint_1, pPoint_2);
			break;
		case 8:
			LeftRightFold( pPoint_1, pPoint_2);
			break;
		case 9:
			AllUp( pPoint_1, pPoint_2);
			break;
		default:
			break;
		}
	}


	/**
	 * Packs the non-empty cells of point's column (s_Up, s_Down) or row (s_Left, s_Right) toward
	 * point, writing into point's cell first, with num as the far bound. Each tile copied to nFill
	 * has its source zeroed, and nLoop always stays beyond nFill, so no tile is copied onto
	 * itself.
	 */
	public void MovePoints(Point point, int changeType, int num)
	{
		int nFill , nLoop;
		switch (changeType)
		{
		case s_Up:
			{
				// Example: rows 1 to 4 hold A,0,B,0, point is at row 4 and num is 1. B moves to
				// row 4, the empty row 2 is skipped, and A moves to row 3, leaving 0,0,A,B.
				nFill = point.y;
				for (nLoop = point.y-1; nLoop >= num; nLoop--)
				{
					while (map[point.x][nLoop] == 0 && nLoop > num)
					{
						nLoop--;
					}
					map[point.x][nFill] = map[point.x][nLoop];
					map[point.x][nLoop] = 0;
					nFill--;
				}
			}
			break;
		case s_Down:
			{
				nFill = point.y;
				for (nLoop = point.y+1; nLoop <= num;nLoop++)
				{
					while (map[point.x][nLoop] == 0 && nLoop < num)
					{
						nLoop++;
					}
					map[point.x][nFill] = map[point.x][nLoop];
					map[point.x][nLoop] = 0;
					nFill++;
				}
			}
			break;
		case s_Left:
			{
				nFill = point.x;
				for (nLoop = point.x-1; nLoop >= num;nLoop--)
				{
					while (map[nLoop][point.y] == 0 && nLoop > num)
					{
						nLoop--;
					}
					map[nFill][point.y] = map[nLoop][point.y];
					map[nLoop][point.y] = 0;
					nFill--;
				}
			}
			break;
		case s_Right:
			{
				nFill = point.x;
				for (nLoop = point.x+1; nLoop <= num; nLoop++)
				{
					while (map[nLoop][point.y] == 0 && nLoop < num)
					{
						nLoop++;
					}
					map[nFill][point.y] = map[nLoop][point.y];
					map[nLoop][point.y] = 0;
					nFill++;
				}
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Pushes tiles away from row nRow/2. A point with y above nRow/2 pulls rows nRow/2+1 to y-1
	 * toward itself, and other points pull rows y+1 to nRow/2; the point nearer the middle goes
	 * first. With nRow 8 and y 6, row 5 shifts to row 6.
	 */
	public void UpDownLeave(Point pPoint_1, Point pPoint_2)
	{
		int nRow = map[0].length - 2;
		List<Point> lPoint = new ArrayList<Point>();
		if (Math.abs(pPoint_1.y - nRow/2) > Math.abs(pPoint_2.y - nRow/2))
		{
			lPoint.add(pPoint_2);
			lPoint.add(pPoint_1);
		}
		else
		{
			lPoint.add(pPoint_1);
			lPoint.add(pPoint_2);
		}
		for (int k = 0; k < lPoint.size(); k++)
		{
			Point point = lPoint.get(k);
			if (point.y > nRow/2)
			{
				MovePoints(point, s_Up, nRow/2+1);
			}
			else
			{
				MovePoints(point, s_Down, nRow/2);
			}
		}
	}

	/**
	 * Folds tiles toward the middle. A point with y above nRow/2 pulls rows y+1 to nRow toward
	 * itself, other points pull rows 1 to y-1, and the point farther from the middle goes first.
	 */
	public void UpDownFold(Point pPoint_1, Point pPoint_2)
	{
		int nRow = map[0].length - 2;
		List<Point> lPoint = new ArrayList<Point>();
		if (Math.abs(pPoint_1.y - nRow/2) > Math.abs(pPoint_2.y - nRow/2))
		{
			lPoint.add(pPoint_1);
			lPoint.add(pPoint_2);
		}
		else
		{
			lPoint.add(pPoint_2);
			lPoint.add(pPoint_1);
		}
		for (int k = 0; k < lPoint.size(); k++)
		{
			Point point = lPoint.get(k);
			if (point.y > nRow/2)
			{
				MovePoints(point, s_Down, nRow);
			}
			else
			{
				MovePoints(point, s_Up, 1);
			}
		}
	}

	/**
	 * Column form of UpDownLeave, splitting at nColumn/2, with the nearer point first.
	 */
	public void LeftRightLeave(Point pPoint_1 ,Point pPoint_2)
	{
		int nColumn = map.length - 2;
		List<Point> lPoint = new ArrayList<Point>();
		if (Math.abs(pPoint_1.x - nColumn/2) > Math.abs(pPoint_2.x - nColumn/2))
		{
			lPoint.add(pPoint_2);
			lPoint.add(pPoint_1);
		}
		else
		{
			lPoint.add(pPoint_1);
			lPoint.add(pPoint_2);
		}
		for (int k = 0; k < lPoint.size(); k++)
		{
			Point point = lPoint.get(k);
			if (point.x > nColumn/2)
			{
				MovePoints(point, s_Left, nColumn/2+1);
			}
			else
			{
				MovePoints(point, s_Right, nColumn/2);
			}
		}
	}


	/**
	 * Column form of UpDownFold, with the farther point first.
	 */
	public void LeftRightFold(Point pPoint_1, Point pPoint_2)
	{
		int nColumn = map.length - 2;
		List<Point> lPoint = new ArrayList<Point>();
		if (Math.abs(pPoint_1.x - nColumn/2) > Math.abs(pPoint_2.x - nColumn/2))
		{
			lPoint.add(pPoint_1);
			lPoint.add(pPoint_2);
		}
		else
		{
			lPoint.add(pPoint_2);
			lPoint.add(pPoint_1);
		}
		for (int k = 0; k < lPoint.size(); k++)
		{
			Point point = lPoint.get(k);
			if (point.x > nColumn/2)
			{
				MovePoints(point, s_Right, nColumn);
			}
			else
			{
				MovePoints(point, s_Left, 1);
			}
		}
	}


	/**
	 * Pulls columns x+1 to nColumn toward each cleared cell, so each row packs toward column 1;
	 * the point with the larger x goes first.
	 */
	public void AllLeft(Point pPoint_1, Point pPoint_2)
	{
		int nColumn = map.length - 2;
		List<Point> lPoint = new ArrayList<Point>();
		if (pPoint_1.x > pPoint_2.x)
		{
			lPoint.add(pPoint_1);
			lPoint.add(pPoint_2);
		}
		else
		{
			lPoint.add(pPoint_2);
			lPoint.add(pPoint_1);
		}
		for (int k = 0; k < lPoint.size(); k++)
		{
			Point point = lPoint.get(k);
			MovePoints(point, s_Right, nColumn);
		}
	}


	/**
	 * Pulls rows y+1 to nRow toward each cleared cell, packing each column toward row 1, with the
	 * larger y first.
	 */
	public void AllUp(Point pPoint_1,Point pPoint_2)
	{
		int nRow = map[0].length - 2;
		List<Point> lPoint = new ArrayList<Point>();
		if (pPoint_1.y > pPoint_2.y)
		{
			lPoint.add(pPoint_1);
			lPoint.add(pPoint_2);
		}
		else
		{
			lPoint.add(pPoint_2);
			lPoint.add(pPoint_1);
		}

		for (int k = 0; k < lPoint.size(); k++)
		{
			Point point = lPoint.get(k);
			MovePoints(point, s_Down, nRow);
		}

	}

	/**
	 * Packs both columns toward row 1 as AllUp does, then packs toward column 1 the row of each
	 * empty cell from the point's row to nRow in those columns. The second pass must follow the
	 * first, since it reads the columns as already packed.
	 */
	public void AllUpLeft(Point pPoint_1,Point pPoint_2)
	{
		int nColumn = map.length - 2;
		int nRow = map[0].length - 2;
		List<Point> lPoint = new ArrayList<Point>();
		if (pPoint_1.y > pPoint_2.y)
		{
			lPoint.add(pPoint_1);
			lPoint.add(pPoint_2);
		}
		else
		{
			lPoint.add(pPoint_2);
			lPoint.add(pPoint_1);
		}

		for (int k = 0; k < lPoint.size(); k++)
		{
			Point point = lPoint.get(k);
			MovePoints(point, s_Down, nRow);
		}

		for (int k = 0; k < lPoint.size(); k++)
		{
			Point point = lPoint.get(k);
			for (int i = point.y; i <= nRow; i++)
			{
				if (map[point.x][i] == 0)
				{
					Point pNew = new Point(point.x, i);
					MovePoints(pNew, s_Right, nColumn);
				}
			}
		}
	}
}
