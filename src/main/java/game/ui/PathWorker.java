/*
 * Runs the background route search that Bootstrap starts as a daemon thread. It sleeps on
 * Bootstrap.lock until wakeWorker posts a request, moves the stored start and end onto standable
 * cells, and asks findRoute for a short straight route. When findRoute gives up, it looks for a
 * polyline in buffList that both ends can reach and follows its vertices between them. The result
 * replaces Bootstrap.waypoints. workerState is shared with wakeWorker: WAITING lets a notify wake
 * the thread, while any other state makes wakeWorker set INTERRUPT, which the search polls.
 */
package game.ui;

import java.util.Vector;

final class PathWorker implements Runnable
{
	
	@Override
	public final void run()
	{
		// Set when a search is dropped for a newer request, so the next pass skips the wait.
		boolean noWait = false;
		while ( true )
		{
			try
			{
				if ( !noWait )
				{
					//wait
					synchronized ( Bootstrap.lock )
					{
						try
						{
							// If wakeWorker already ran, requested is true and the thread searches
							// at once instead of waiting for a notify that was already sent.
							if ( !Bootstrap.requested )
							{
								// Publishing WAITING under the lock tells wakeWorker to notify
								// instead of setting INTERRUPT.
								Bootstrap.workerState = Bootstrap.WORKER_WAITING;
								// A timed-out wait also falls through, so the stored points are
								// searched again when active is true.
								Bootstrap.lock.wait( 1000000000 );
							}
						}
						catch ( Exception e )
						{
							Util.logError( e );
						}
					}
				}
				
				noWait = false;
				Bootstrap.requested = false;
				// After stopPath, the thread just goes back to waiting.
				if ( !Bootstrap.active )
					continue;
				// Resetting to IDLE clears the INTERRUPT raised by the request now being served,
				// so this search is not dropped at its first check.
				Bootstrap.workerState = Bootstrap.WORKER_IDLE;
				
				Vector pathItem;
				
				//use to clamp start & end to valid points
				GridCell logicalStart = GridCell.create( Bootstrap.startX, Bootstrap.startY );
				GridCell logicalEnd = GridCell.create( Bootstrap.destY, Bootstrap.destLevel );
				
				//replace an invalid position with the nearest valid point
				if ( !Player.getInstance().canStandAt( Bootstrap.startX, Bootstrap.startY ) )
				{
					GridCell closestEdge = Player.getInstance().findFreeTile( logicalStart, 10, true );
					if ( closestEdge != null )
					{
						// Storing the moved cell means setDestination's repeat check no longer
						// matches, so the same request is not skipped later.
						Bootstrap.startX = closestEdge.x;
						Bootstrap.startY = closestEdge.y;
						logicalStart = closestEdge;
					}
				}
				
				if ( !Player.getInstance().canStandAt( Bootstrap.destY, Bootstrap.destLevel ) )
				{
					GridCell closestEdge = Player.getInstance().findFreeTile( logicalEnd, 10, true );
					if ( closestEdge != null )
					{
						Bootstrap.destY = closestEdge.x;
						Bootstrap.destLevel = closestEdge.y;
						logicalEnd = closestEdge;
					}
				}
				
				final GridCell start = logicalStart;
				final GridCell end = logicalEnd;
				
				// A null result means no route of up to three straight legs was found, so the
				// polyline search below runs.
				pathItem = Bootstrap.findRoute( start, end, false );
				
				//is the route between start & end blocked?
				if ( pathItem == null )
				{
					int nearestFingerSeg = 0, nearestPlayerSeg = 0;
					pathfind:
					for ( int pIx = 0; pIx < GameScreen.clearDragWidget().buffList.size(); pIx++ )
					{
						// Leaving without noWait still restarts quickly, because wakeWorker set
						// requested and the wait is skipped.
						if ( Bootstrap.workerState == Bootstrap.WORKER_INTERRUPT )
							break pathfind;
						
						GridCell closestToFinger = null;
						GridCell closestToPlayer = null;
						
						//for each line segment
						for ( int lS = 0; lS < GameScreen.clearDragWidget().buffList.get( pIx ).points.length - 1; lS++ )
						{
							if ( Bootstrap.workerState == Bootstrap.WORKER_INTERRUPT )
								break;
							final GridCell lineStart = GameScreen.clearDragWidget().buffList.get( pIx ).points[ lS ];
							final GridCell lineEnd = GameScreen.clearDragWidget().buffList.get( pIx ).points[ lS + 1 ];
							
							// Each segment offers three candidates: the nearest point on it and
							// both vertices. A candidate counts only if hasEdge does not block it,
							// as in findRoute.
							final GridCell point = Util.closestPointOnSegment( start, lineStart, lineEnd );
							if ( Bootstrap.workerState == Bootstrap.WORKER_INTERRUPT )
								break;
							
							//check start
							if ( point != null && !GameScreen.clearDragWidget().hasEdge( start, point ) )
							{
								if ( closestToFinger == null )
								{
									closestToFinger = point;
									nearestFingerSeg = lS;
								}
								else
								{
									// Strict less-than keeps the earlier candidate on a tie.
									final int currentDistance = Util.distance( start.x, start.y, closestToFinger.x, closestToFinger.y );
									final int newDistance = Util.distance( start.x, start.y, point.x, point.y );
									if ( newDistance < currentDistance )
									{
										closestToFinger = point;
										nearestFingerSeg = lS;
									}
								}
							}
							
							if ( Bootstrap.workerState == Bootstrap.WORKER_INTERRUPT )
								break;
							
							if ( lineStart != null && !GameScreen.clearDragWidget().hasEdge( start, lineStart ) )
							{
								if ( closestToFinger == null )
								{
									closestToFinger = lineStart;
									nearestFingerSeg = lS;
								}
								else
								{
									final int currentDistance = Util.distance( start.x, start.y, closestToFinger.x, closestToFinger.y );
									final int newDistance = Util.distance( start.x, start.y, lineStart.x, lineStart.y );
									if ( newDistance < currentDistance )
									{
										closestToFinger = lineStart;
										nearestFingerSeg = lS;
									}
								}
							}
							
							if ( Bootstrap.workerState == Bootstrap.WORKER_INTERRUPT )
								break;
							
							if ( lineEnd != null && !GameScreen.clearDragWidget().hasEdge( start, lineEnd ) )
							{
								if ( closestToFinger == null )
								{
									closestToFinger = lineEnd;
									nearestFingerSeg = lS;
								}
								else
								{
									final int currentDistance = Util.distance( start.x, start.y, closestToFinger.x, closestToFinger.y );
									final int newDistance = Util.distance( start.x, start.y, lineEnd.x, lineEnd.y );
									if ( newDistance < currentDistance )
									{
										closestToFinger = lineEnd;
										nearestFingerSeg = lS;
									}
								}
							}
							
							if ( Bootstrap.workerState == Bootstrap.WORKER_INTERRUPT )
								break;
							
							//check end
							final GridCell endPoint = Util.closestPointOnSegment( end, lineStart, lineEnd );
							// The end is tracked separately, so the two ends can join the polyline
							// on different segments.
							if ( endPoint != null && !GameScreen.clearDragWidget().hasEdge( end, endPoint ) )
							{
								if ( closestToPlayer == null )
								{
									closestToPlayer = endPoint;
									nearestPlayerSeg = lS;
								}
								else
								{
									final int currentDistance = Util.distance( end.x, end.y, closestToPlayer.x, closestToPlayer.y );
									final int newDistance = Util.distance( end.x, end.y, endPoint.x, endPoint.y );
									if ( newDistance < currentDistance )
									{
										closestToPlayer = endPoint;
										nearestPlayerSeg = lS;
									}
								}
							}
							
							if ( Bootstrap.workerState == Bootstrap.WORKER_INTERRUPT )
								break;
							
							if ( lineStart != null && !GameScreen.clearDragWidget().hasEdge( end, lineStart ) )
							{
								if ( closestToPlayer == null )
								{
									closestToPlayer = lineStart;
									nearestPlayerSeg = lS;
								}
								else
								{
									final int currentDistance = Util.distance( end.x, end.y, closestToPlayer.x, closestToPlayer.y );
									final int newDistance = Util.distance( end.x, end.y, lineStart.x, lineStart.y );
									if ( newDistance < currentDistance )
									{
										closestToPlayer = lineStart;
										nearestPlayerSeg = lS;
									}
								}
							}
							
							if ( Bootstrap.workerState == Bootstrap.WORKER_INTERRUPT )
								break;
							
							if ( lineEnd != null && !GameScreen.clearDragWidget().hasEdge( end, lineEnd ) )
							{
								if ( closestToPlayer == null )
								{
									closestToPlayer = lineEnd;
									nearestPlayerSeg = lS;
								}
								else
								{
									final int currentDistance = Util.distance( end.x, end.y, closestToPlayer.x, closestToPlayer.y );
									final int newDistance = Util.distance( end.x, end.y, lineEnd.x, lineEnd.y );
									if ( newDistance < currentDistance )
									{
										closestToPlayer = lineEnd;
										nearestPlayerSeg = lS;
									}
								}
							}
						}
						
						//evaluate closest points
						if ( Bootstrap.workerState == Bootstrap.WORKER_INTERRUPT )
						{
							//restart at once with the new request
							noWait = true;
							break pathfind;
						}
						
						// The first polyline reached by both ends is used, and later ones are not
						// compared.
						if ( closestToFinger != null && closestToPlayer != null )
						{
							pathItem = new Vector();
							pathItem.addElement( start );
							pathItem.addElement( closestToFinger );
							
							//connect A & B
							final boolean direction = ( nearestFingerSeg < nearestPlayerSeg );
							
							// Vertices between the two segments are added in walking order.
							// Segments 1 and 3 add points[2] and points[3], segments 3 and 1 add
							// points[3] and points[2], and equal segments add none.
							if ( direction )
							{
								for ( int lS = nearestFingerSeg + 1; lS <= nearestPlayerSeg; lS++ )
								{
									if ( Bootstrap.workerState == Bootstrap.WORKER_INTERRUPT )
										break;
									pathItem.addElement( GameScreen.clearDragWidget().buffList.get( pIx ).points[ lS ] );
								}
							}
							else
							{
								for ( int lS = nearestFingerSeg; lS > nearestPlayerSeg; lS-- )
								{
									if ( Bootstrap.workerState == Bootstrap.WORKER_INTERRUPT )
										break;
									pathItem.addElement( GameScreen.clearDragWidget().buffList.get( pIx ).points[ lS ] );
								}
							}
							pathItem.addElement( closestToPlayer );
							pathItem.addElement( end );
							
							break pathfind;
						}
					}
				}
				
				//store result
				if ( pathItem != null )
					synchronized ( Bootstrap.waypoints )
					{
						//in place of a route stored for the same destination (a stop and a tap wake the worker twice)
						Bootstrap.waypoints.clear();
						// Holding the Vector's monitor makes clear and addAll a single step for
						// other Vector calls. A null result leaves the old route in place.
						Bootstrap.waypoints.addAll( pathItem );
					}
				
				// A stopPath during the search leaves active false, so the new route is discarded.
				if ( !Bootstrap.active )
					Bootstrap.waypoints.clear();
			}
			catch ( Exception e )
			{
			}
		}
	}
	
}
