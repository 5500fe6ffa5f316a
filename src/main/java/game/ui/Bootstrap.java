package game.ui;

import java.util.Vector;

/**
 * Static state shared with the PathWorker thread: requests are written here, and the worker writes
 * the computed route back into waypoints.
 */
public final class Bootstrap
{
	private static int destX;
	/**
	 * mapId at the last accepted request; a map change makes an otherwise identical request count
	 * as new.
	 */
	private static int lastMapRevision;
	
	static int destY, destLevel;
	static int startX, startY;
	static Vector waypoints = new Vector();
	static Object lock = new Object();
	static boolean active;
	
	//worker state
	private static int progress = 0;
	static int workerState = 0;
	//set under the lock when a new destination is waiting, so a request made before the worker waits is not lost
	static boolean requested;
	private static Thread worker;
	
	//constants
	final static int WORKER_IDLE = 0;
	final static int WORKER_WAITING = 1;
	/**
	 * Set while a search runs; PathWorker checks it between steps and abandons that search.
	 */
	final static int WORKER_INTERRUPT = 2;
	
	
	public static void start2()
	{
		active = true;
		waypoints.removeAllElements();
		try
		{
			// A live worker is reused, so there is only ever one. It is a daemon so it never holds
			// the process open.
			if ( worker == null || !worker.isAlive() )
			{
				worker = new Thread( new PathWorker() );
				worker.setDaemon( true );
				worker.start();
			}
		}
		catch ( Exception e )
		{
			Util.logError( e );
		}
	}
	
	
	public static void stopPath()
	{
		active = false;
		waypoints.removeAllElements();
		wakeWorker();
	}
	
	
	/**
	 * A waiting worker is notified; a busy one is flagged to drop its search and, since requested
	 * is set, starts again without waiting.
	 */
	private static void wakeWorker()
	{
		synchronized ( lock )
		{
			requested = true;
			if ( workerState == WORKER_WAITING )
				lock.notify();
			else
				workerState = WORKER_INTERRUPT;
		}
	}
	
	
	//find a route of up to three straight segments; returns null when a detour leg is blocked
	public static Vector findRoute( GridCell start, GridCell end, boolean offsetFound )
	{
		Vector v = new Vector();
		// With a trade open, the options screen active or offsetFound set, an unblocked straight
		// line is returned as it is, even on a diagonal.
		if ( !( ( Player.getInstance().trade == null && !OptionsScreen.getInstance().active && !offsetFound )
				|| ( GameScreen.clearDragWidget().hasEdge( start, end ) ) ) )
		{
			v.add( start );
			v.add( end );
			return v; //don't bother with pathfinding
		}
		
		//direct edge?
		if ( !( ( start.x != end.x && start.y != end.y )
				|| ( GameScreen.clearDragWidget().hasEdge( start, end ) ) ) )
		{
			v.add( start );
			v.add( end );
			return v;
		}
		
		//find a single overlap that can be reached by both start and end
		GridCell overlap = GridCell.create( end.x, start.y );
		
		// The corner on start's row is tried first, then the one on start's column.
		if ( GameScreen.clearDragWidget().hasEdge( start, overlap ) || GameScreen.clearDragWidget().hasEdge( end, overlap ) )
		{
			overlap = GridCell.create( start.x, end.y );
		}
		else
		{
			v.add( start );
			v.add( overlap );
			v.add( end );
			return v;
		}
		
		if ( GameScreen.clearDragWidget().hasEdge( start, overlap ) || GameScreen.clearDragWidget().hasEdge( end, overlap ) )
		{
			int rowWithOverlap = start.y;
			if ( end.y < rowWithOverlap )
				rowWithOverlap = end.y;
			
			//move the crossing row upward until it can be reached and crossed
			for ( int o = 1; o < 200; o++ )
			{
				// Steps grow each time: from row 100 the crossing rows tried are 90, 70, 40, 0 and
				// so on.
				rowWithOverlap -= ( o * 10 );
				GridCell lstart = GridCell.create( start.x, rowWithOverlap );
				GridCell lend = GridCell.create( end.x, rowWithOverlap );
				// The first blocked vertical leg ends the search with null; no higher row is tried
				// after it.
				if ( GameScreen.clearDragWidget().hasEdge( start, lstart ) || GameScreen.clearDragWidget().hasEdge( end, lend ) )
					return null;
				
				if ( !GameScreen.clearDragWidget().hasEdge( lstart, lend ) )
				{
					v.add( start );
					v.add( lstart );
					v.add( lend );
					v.add( end );
					return v;
				}
			}
		}
		else
		{
			v.add( start );
			v.add( overlap );
			v.add( end );
			return v;
		}
		return null;
	}
	
	
	//called as ( mapId, x, y ): destX keeps the map, destY/destLevel the point (PathWorker reads them so)
	public static void setDestination( int x, int y, int level )
	{
		// While the worker is busy, a repeat of the same destination from the same spot on the
		// same map is ignored, so the running search is not interrupted.
		if ( workerState != WORKER_WAITING &&
				x == destX && y == destY && level == destLevel && lastMapRevision == GameScreen.clearDragWidget().mapId &&
				startX == Player.getInstance().x && startY == Player.getInstance().y )
			return;
		
		destX = x;
		destY = y;
		destLevel = level;
		waypoints.removeAllElements();
		lastMapRevision = GameScreen.clearDragWidget().mapId;
		
		startX = Player.getInstance().x;
		startY = Player.getInstance().y;
		
		active = true;
		progress = 0;
		if ( worker == null )
			start2();
		wakeWorker();
	}
	
	
	/**
	 * This is the live list. PathWorker replaces its contents while holding its lock, so iterate
	 * under the same lock.
	 */
	public static Vector getWaypoints()
	{
		return waypoints;
	}
	
	
	/**
	 * Index 0 is the point being walked to, at first the start itself. It is dropped only once the
	 * player has no pathTarget.
	 */
	public static void advanceWaypoint()
	{
		if ( !active )
		{
			waypoints.clear();
			return;
		}
		if ( waypoints.size() > 0 && Player.getInstance().pathTarget == null )
		{
			waypoints.removeElementAt( 0 );
			
			//set next target
			if ( waypoints.size() > 0 )
			{
				GridCell next = ( GridCell ) waypoints.firstElement();
				Player.getInstance().pathTarget = new Unit( next.x, next.y, Player.getInstance().tier, Player.getInstance().tier );
				Player.getInstance().faceTarget( Player.getInstance().pathTarget );
				Game2.onPlayerMoved();
			}
		}
	}
	
	
	public static boolean isPathing()
	{
		if ( waypoints.size() > 0 )
			return true;
		return false;
	}
	
}
