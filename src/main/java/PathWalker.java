/**
 * Moves a point along a path given as rows of {direction code, count}, with one update call per
 * tick. Every stepsPerFrame ticks of movement count as one unit of pathIndex. When pathIndex
 * reaches the row's count, the walker switches to the next row's direction. After the last row it
 * sets DIR_NONE and finished. reset rewinds progress but leaves x and y where they are.
 */
public class PathWalker
{
	public static final byte DIR_NONE = 0;
	public static final byte DIR_HORIZONTAL = 1;
	public static final byte DIR_VERTICAL = 2;
	public static final byte DIR_DIAGONAL = 3;
	public static final byte DIR_FIXED = 4;
	
	public static final byte STATE_DONE = 0x11;
	
	public int x;
	public int y;
	public int step;
	public int width;
	public int height;
	public int stepsPerFrame;
	public boolean finished;
	public int direction;
	public short pathIndex;
	public short segment;
	public short stepCount;
	public boolean active;
	GameStage frameSet;

	public PathWalker(int startX, int startY, int speed, int w,
			int h, int dir, boolean activeFlag, int frames,
			GameStage frameSet)
	{
		direction = dir;
		x = startX;
		y = startY;
		width = w;
		height = h;
		step = speed;
		this.frameSet = frameSet;
		active = activeFlag;
		stepsPerFrame = frames;
		pathIndex = 0;
		segment = 0;
		stepCount = 0;
		finished = false;
	}
	public void reset()
	{
		pathIndex = 0;
		segment = 0;
		stepCount = 0;
		finished = false;
	}
	public void setDirection(int dir)
	{
		direction = dir;
	}
	public void setStep(int s)
	{
		step = s;
	}
	public boolean isDirection(byte dir)
	{
		return direction == dir;
	}
	public void setActive(boolean b)
	{
		active = b;
	}
	public boolean isActive()
	{
		return active;
	}
	public boolean isFinished()
	{
		return finished;
	}
	public void onTick()
	{
	}
	// Each path row holds a direction and the number of steps to walk in it
	public void update(short[][] path)
	{
		if (!active || path == null)
			return;
		// Example: path {{1,2},{4,1}} with stepsPerFrame 3 and step 2. Six ticks move x by -12,
		// three more move y by +6, and the tenth call lands here and finishes.
		if (segment >= path.length - 1 && pathIndex >= path[segment][1])
		{
			setDirection(DIR_NONE);
			finished = true;
			return;
		}
		if (pathIndex == 0 && segment == 0)
        {
        	setDirection(path[segment][0]);
        }
		if (pathIndex >= path[segment][1])
		{
			pathIndex = 0;
			segment++;
			setDirection(path[segment][0]);
		}
		stepCount++;
		// Codes 1 and 2 move x left and right, and 3 and 4 move y up and down, by step. DIR_NONE
		// and unknown codes still count ticks but never advance pathIndex.
		switch(direction)
		{
		case DIR_HORIZONTAL:
			x -= step;
			if (stepCount >= stepsPerFrame)
			{
				pathIndex++;
				stepCount = 0;
			}
			break;
		case DIR_VERTICAL:
			x += step;
			if (stepCount >= stepsPerFrame)
			{
				pathIndex++;
				stepCount = 0;
			}
		break;
		case DIR_DIAGONAL:
			y -= step;
			if (stepCount >= stepsPerFrame)
			{
				pathIndex++;
				stepCount = 0;
			}
		break;
		case DIR_FIXED:
			y += step;
			if (stepCount >= stepsPerFrame)
			{
				pathIndex++;
				stepCount = 0;
			}
		break;
		}
	}
}
