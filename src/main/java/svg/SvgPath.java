/*
 * Turns an SVG path element into an Android Path plus a list of curve segments. parseElement reads
 * the id, style and d attributes. For d it first runs parseData, which scans the data one
 * character at a time and groups the numbers after each command letter into PathSegment objects
 * kept in segments, and then it calls buildPath. buildPath walks those segments in order while
 * tracking a pen position. It draws into a new Path, appends LineSegment and CubicSegment objects
 * to segmentSink and feeds end points to a PathPointFinder, then writes the start point, length
 * and bounds back onto the SvgPath.
 */
package svg;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import app.util.PathPointFinder;
import app.util.Point2;
import app.util.RoundingUtils;
import app.util.StringUtils;
import curve.CubicSegment;
import curve.LineSegment;
import curve.Segment;
import curve.SegmentList;
import app.game.XmlSerializable;

public class SvgPath implements XmlSerializable, Serializable {

    private String elementId = null;
    private SvgStyle style = null;
    /**
     * Start point of the latest move command, built from that command's first two raw arguments
     * when its segment ends. Only PathSegment.getPoint reads it, so it shifts relative points in
     * toString output but not in buildPath.
     */
    private Point2 origin = null;

    /**
     * PathSegment objects in the order their commands appear in the d data; parseData replaces the
     * list on each call, and it is null until then.
     */
    public List segments = null;
    /**
     * Result of buildPath for the last d attribute; null while there is no d attribute or when the
     * data produced no segments.
     */
    public Path path = null;

	/**
	 * Set by buildPath from the PathPointFinder only when the finder reports itself complete;
	 * otherwise the previous value stays.
	 */
	private Point2 startPoint;

	/**
	 * Best distance reported by the point finder in buildPath; it is not the PathMeasure length
	 * that computeLength returns.
	 */
	private Float length;

	private RectF bounds;
	
	/**
	 * Receives the segments buildPath produces. parseElement makes a new list for each d
	 * attribute, and release empties and drops it.
	 */
	public SegmentList segmentSink;
	
	/**
	 * Command letters that the parser and buildPath match on; lowercase letters take offsets and
	 * uppercase letters take absolute values.
	 */
	public static char verticalRel = 'v';
	public static char horizontalAbs = 'H';
	public static char horizontalRel = 'h';
	public static char lineAbs = 'L';
	public static char lineRel = 'l';
	public static char closeAbs = 'Z';
	public static char closeRel = 'z';

	
	/**
	 * Characters that end one argument and start the next inside a command, but only while the
	 * command still expects more arguments.
	 */
	public static String separators = " ,";

	/**
	 * The leading space lets a blank end a command whose last argument is filled, in the same way
	 * a following command letter does.
	 */
	public static String allCommands = " MmCcVvHhLlZz";
	/**
	 * Letters that open a command in parseData; inside an unfinished argument list they raise an
	 * error instead.
	 */
	public static String commandChars = "MmCcVvHhLlZz";
	public static String moveCommands = "Mm";
	/**
	 * Lowercase commands whose points are offsets; z is left out because closing takes no points.
	 */
	public static String relativeCommands = "mcvhl";
	
	public static char moveAbs = 'M';
	public static char moveRel = 'm';
	public static char curveAbs = 'C';
	public static char curveRel = 'c';
	public static char verticalAbs = 'V';

    
    
	
	public SvgPath() {
		super();
	}
	
	public void clearSegments() {
		if(segments !=null)
			segments.clear();
	}
	
	/**
	 * Only the sink is emptied and dropped; path and segments stay as they were.
	 */
	public void release() {
		if(segmentSink !=null)
			segmentSink.clear();
		this.segmentSink = null;
	}

	@Override
	public void writeToXml(Element element, Document document) {
		
	}

	@Override
	public void readFromXml(Element element) {
		
	}
	
	public Point2 getStartPoint() {
		return startPoint;
	}
	
	/**
	 * Returns 0 before any data has been parsed.
	 */
	public int getSegmentCount() {
		if (segments != null)
			return segments.size();
		return 0;
	}
	
	public SegmentList getSegmentSink() {
		return segmentSink;
	}
	
	public String getElementId() {
		return elementId;
	}

	public List getSegments() {
		return segments;
	}
	
	public Float getLength() {
		return length;
	}
	
	public RectF getBounds() {
		return bounds;
	}
	
	public SvgStyle getStyle() {
		return style;
	}

	/**
	 * One command letter with its arguments kept as raw strings. parseData feeds it characters
	 * through accept, and buildPath reads its numbers back as points. As an inner class it reads
	 * and sets the origin field of the enclosing path.
	 */
	class PathSegment implements Serializable {
        public boolean relative;
        public char command;
        /**
         * Zero-based index of the last argument the command takes: 1 for move and line (one x,y
         * pair), 5 for a cubic (three pairs), 0 for H and V, -1 for close. Any other letter keeps
         * 0, including the ' ' made for bare numbers.
         */
        public int argCount;
        public boolean closesPath;

        private PathSegment previousCommand;

        /**
         * Аргументы одной команды в пути
         * Неизвестно сколько точек
         */
        private List args;    
        /**
         * Index of the argument being filled; it advances only when a separator follows a
         * non-empty argument.
         */
        public int argIndex = 0;

        public PathSegment(char command) {
            this.command = command;
            previousCommand = null;
            closesPath = false;
            args = new ArrayList();
            
            if (moveAbs == command || moveRel == command) {
                this.argCount = 1;
            }
            if (curveAbs == command || curveRel == command) {
                this.argCount = 5;
            }
            if (verticalAbs == command || verticalRel == command) {
                this.argCount = 0;
            }
            if (horizontalAbs == command || horizontalRel == command) {
                this.argCount = 0;
            }
            if (lineAbs == command) {
                this.argCount = 1;
            }
            if (lineRel == command) {
                this.argCount = 1;
            }
            if (closeAbs == command || closeRel == command) {
                this.argCount = -1;
                this.closesPath = true;
            }

            // Uppercase letters and the ' ' command stay absolute.
            relative = false;
            if (relativeCommands.indexOf(command) >= 0) {
                relative = true;
            }
        }

        /**
         * 
         * @param ch символ для добавления в аргументы
         * @return true - аргумент продолжается, можно дальше добавлять
         * @throws Exception
         */
        public boolean accept(char ch) throws Exception {
            // Separators and command letters count only once the current argument holds a
            // character, so blanks before a number are skipped. For M 10,20 L, the first blank
            // adds an empty argument, 1 and 0 fill it, the comma moves to index 1, 2 and 0 fill
            // that, and the blank after 20 ends the segment because index 1 equals argCount.
            if (argIndex < args.size() && ((String) args.get(argIndex)).length() > 0) {
                if (argIndex < argCount && separators.indexOf(ch) >= 0) {
                    // Закрываю текущий аргумент
                    argIndex++;
                    return true;
                } else if (argIndex == argCount && allCommands.indexOf(ch) >= 0) {
                	// The origin is taken from the raw first two arguments even for a relative m.
                	// It is set only when a move ends this way, and not when the data ends right
                	// after the move.
                	if(moveCommands.indexOf(command) >= 0 && args.size() > 1 ) {
                    	// Начальная точка для относительных координат
                    	SvgPath.this.origin = new Point2((String) args.get(0), (String) args.get(1));
                    }
                    return false;
                }
            }

            // Opens a new empty argument once the index has moved past the last stored one; the
            // characters that follow fill it.
            if (argIndex == args.size()) {
                // Новый аргумент
                args.add("");
            }

            // Which characters count as numeric is left to StringUtils.isNumericChar; they are
            // appended to the current string without parsing.
            if (StringUtils.isNumericChar(ch)) {
            	String argument = ((String) args.get(argIndex)) + ch;
            	
                args.set(argIndex, argument);
            } else if (commandChars.indexOf(ch) >= 0) {
                throw new Exception("Неожиданный тип в строке: '" + ch + "'");
            } else if (' ' == ch) {
                // Пробел внутри аргументов пропускается
            } else {
                throw new Exception("Неожиданный символ в строке: '" + ch + "'");
            }

            return true;
        }

        /**
         * Adds r to the unrounded argument and then rounds once. v and h call it with a coordinate
         * of first, so an argument of 5 with r of 10 gives 15, rounded to
         * RoundingUtils.DECIMAL_PLACES.
         */
        public Float getArgPlus(int index, Float r) {
            Float arg = getArg(index, false);

            if (arg != null && r != null) {
                arg = arg + r;
            }

            return RoundingUtils.roundFloat(arg, RoundingUtils.DECIMAL_PLACES);
        }

        public Float getArg(int index, boolean rounded) {
            // The index is checked against the stored strings, not against argCount.
            if (index < 0 || index >= args.size()) {
                throw new IndexOutOfBoundsException("Выход за границы " + index);
            }

            String argument = (String) args.get(index);
            Float arg = null;

            if (argument != null) {
                arg = StringUtils.parseFloatOrNull(argument);
            }

            if (arg != null && rounded) {
                arg = RoundingUtils.roundFloat(arg, RoundingUtils.DECIMAL_PLACES);
            }

            return arg;
        }

        public List getArgs() {
            return args;
        }

        /**
         * Reads the arguments two at a time, x then y, and builds the point whose pair number
         * equals index. Relative points are offset by the outer origin. The bounds check uses
         * getPointCount, so the chosen pair always has a y.
         */
        public Point2 getPoint(int index) {
            if (index < 0 || index >= getPointCount()) {
                throw new IndexOutOfBoundsException("Выход за границы");
            }

            int i = 0;
            Point2 point = null;
            int j = 0;
            String x, y;
            while (i < args.size()) {
                x = (String) args.get(i);
                
                y = null;
                
                if (i + 1 < args.size()) {
                    y = (String) args.get(i + 1);
                }
                
                if (j == index) {
                    if (relative) {
                        point = new Point2(x, y, origin);
                    } else {
                        point = new Point2(x, y);
                    }
                }
                
                j++;
                i += 2;
            }
            
            return point;
        }
        
        /**
         * Uses the same pairing as getPoint, but relative points are offset by the given point,
         * which buildPath passes as the pen position. The loop stops at the match.
         */
        public Point2 getPointWithRef(int index, Point2 offset) {
            if (index < 0 || index >= getPointCount()) {
                throw new IndexOutOfBoundsException("Выход за границы");
            }

            int i = 0;
            Point2 point = null;
            int j = 0;
            String x, y;
            while (i < args.size()) {
                x = (String) args.get(i);
                
                y = null;
                
                if (i + 1 < args.size()) {
                    y = (String) args.get(i + 1);
                }
                
                if (j == index) {
                    if (relative) {
                        point = new Point2(x, y, offset);
                    } else {
                        point = new Point2(x, y);
                    }
                    break;
                }
                
                j++;
                i += 2;
            }
            
            return point;
        }
        
        /**
         * Writes the chosen pair into info and allocates a point only when info is null, so
         * buildPath can refill the same objects for each command. For c 1,2 3,4 5,6 with index 2,
         * the loop skips two pairs and reads 5 and 6, offset from the given point.
         */
        public Point2 fillPoint(int index, Point2 offset, Point2 info) {
            if (index < 0 || index >= getPointCount()) {
                throw new IndexOutOfBoundsException("Выход за границы");
            }

            if(info == null) {
            	info = new Point2();
            }
            
            String x, y;
            int j = 0;
            int i = 0;
            while (i < args.size()) {
                x = (String) args.get(i);
                
                y = null;
                
                if (i + 1 < args.size()) {
                    y = (String) args.get(i + 1);
                }
                
                if (j != index) {
                	j++;
                	i += 2;
                    continue;
                }
                
                if (relative) {
                    info.setFromStringsRelative(x, y, offset);
                } else {
                    info.setFromStrings(x, y);
                }
                
                break;
            }
            
            return info;
        }

        /**
         * 
         * @return количество точек/координат в аргументах
         */
        public int getPointCount() {
            // The integer division happens before Math.round, so a lone trailing argument is
            // dropped: five arguments give 2 points, and the bounds checks then refuse index 2.
            return Math.round(args.size() / 2);
        }

        /**
         * Кэшировать первую точку в информацию
         * @param offset
         */
		public Point2 fillFirstPoint(Point2 offset, Point2 info) {
			return fillPoint(0, offset, info);
		}
		
		public boolean isClosing() {
			return closesPath;
		}
		
		/**
		 * Every segment counts as complete, so isValid never rejects a segment and parseData
		 * always keeps a trailing one.
		 */
		public boolean isComplete() {
			return true;
		}

        @Override
        public String toString() {
        	// Writes the command, then the raw arguments with a blank before each x and a comma
        	// before each y, then the resolved points; c with 1,2 3,4 5,6 starts as c 1,2 3,4 5,6.
        	StringBuilder sb = new StringBuilder();
            
            int i = 0;
            for(String s : (List<String>) args) {
            	if(i % 2 == 0)
            		sb.append(" ");
            	else
            		sb.append(",");
            	sb.append(s);
            	i++;
            }
            
            sb.append("      ");
            
            for (int j = 0; j < getPointCount(); j++) {
            	try {
            		// Each point's error is written in place, so one bad pair does not hide the
            		// others.
            		sb.append(getPoint(j));
            	} catch(Exception e) {
            		sb.append("ERROR j = " + j + ", ");
            		e.printStackTrace();
            	}
            }
            
            return this.command + sb.toString();
        }
    }
	

    /**
     * Создать путь из разобранных команд
     * @param svgPath разобранный путь, получает начальную точку, длину и границы
     * @param segmentSink список, в который добавляются сегменты
     */
    public static Path buildPath(SvgPath svgPath, SegmentList segmentSink) {
        // Returns here without touching startPoint, length or bounds.
        if (!svgPath.isValid() || svgPath.getSegmentCount() == 0) {
            return null;
        }
        
    	PathPointFinder pointFinder = new PathPointFinder();
    	
    	boolean shouldStartNewSubpath = true;
        
    	Path path = new Path();
        
        List pathSegments = svgPath.getSegments();
        PathSegment pathSegment;
        // Pen position that relative move, line and curve points are offset from; it starts at
        // 0,0, so a leading m is taken from there.
        Point2 currentPoint = new Point2(0,0);
        Integer curvesCount = 0;
        
        Point2 c1 = null;
        Point2 c2 = null;
        // first is the end of the last drawn piece and the start of the next segment. While it is
        // null, lines and curves are drawn into the path but add no segment to the sink.
        Point2 point, first = null;
        Point2 movePoint = null;
        Point2 curveEnd = null;
        Segment segment = null;
        // Kept as a separate Point2 because movePoint is refilled by the next move; close returns
        // the pen here.
        Point2 subpathFirstPoint = null;

        for (Iterator ri = pathSegments.iterator(); ri.hasNext();) {
            pathSegment = (PathSegment) ri.next();
            
            // A failing command is printed and skipped, and the loop continues with the next one.
            // A cubic with only four numbers, for example, throws at its third point before
            // cubicTo runs, so nothing is drawn for it.
            try {
            
	            // M and m both fill movePoint, with m offset from currentPoint. Clearing segment
	            // lets the flag check below tag the next piece built as the start of a subpath.
	            if (moveAbs == pathSegment.command || moveRel == pathSegment.command) {
            		movePoint = pathSegment.fillFirstPoint(currentPoint, movePoint);
	            	
	            	path.moveTo(movePoint.getX(), movePoint.getY());
	            	subpathFirstPoint = new Point2(movePoint);
	            	
	            	currentPoint = Point2.copy(currentPoint, movePoint);
	            	
	            	// Начало сегмента с первой точки
	            	first = Point2.copy(first, movePoint);
                    pointFinder.addPoint(movePoint);
	            	shouldStartNewSubpath = true;
	            	segment = null;
	            }
	            
	            // All three points of a relative c are offset from the pen position at the start
	            // of the curve, because currentPoint changes only after them. With the pen at
	            // 10,10, c 0,0 5,5 10,0 ends at 20,10.
	            if (curveAbs == pathSegment.command || curveRel == pathSegment.command) {
            		c1 = pathSegment.fillPoint(0, currentPoint, c1);
            		c2 = pathSegment.fillPoint(1, currentPoint, c2);
            		curveEnd = pathSegment.fillPoint(2, currentPoint, curveEnd);
            		curvesCount++;

                    path.cubicTo(c1.getX(), c1.getY(), c2.getX(), c2.getY(), curveEnd.getX(), curveEnd.getY());
                    
                    if(first != null) {
                    	segment = new CubicSegment(first, c1, c2, curveEnd);
                    	segmentSink.add(segment);
                    }
                	
                	currentPoint = Point2.copy(currentPoint, curveEnd);
                	first = Point2.copy(first, curveEnd);
                    pointFinder.addPoint(curveEnd);
	            }

	            if (lineAbs == pathSegment.command || lineRel == pathSegment.command) {
	            	// l1 is the end point, offset from currentPoint when the command is l.
	            	Point2 l1 = point = pathSegment.getPointWithRef(0, currentPoint);
	            	
	            	if(pathSegment.argCount == 3) {	            		
	                	Point2 l2 = pathSegment.getPointWithRef(1, currentPoint);
	            		
        				if (first != null) {
        					path.moveTo(point.getX(), point.getY());

        					segment = new LineSegment(point, l2);
        					segment.setDescription(pathSegment.toString());
        					
        					segmentSink.add(segment);
        				}

		                path.lineTo(l2.getX(), l2.getY());
		                currentPoint = Point2.copy(currentPoint, l2);
			            first = Point2.copy(first, l2);
		                pointFinder.addPoint(l2);
	            	} else {
	            		// One line runs from first to the end point; with the pen at 10,10, l 5,0
	            		// gives a segment from 10,10 to 15,10.
	            		path.lineTo(l1.getX(), l1.getY());
	            		
	            		if(first != null) {                    	
	            			segment = new LineSegment(first, l1);
	            			segment.setDescription(pathSegment.toString());
	                    	
	                    	segmentSink.add(segment);
	                    }

		                currentPoint = Point2.copy(currentPoint, l1);
			            first = Point2.copy(first, l1);	            		
			            pointFinder.addPoint(l1);
		            }
	            }

	            if (verticalAbs == pathSegment.command) {
	                // Only a V with exactly one argument draws. x stays at the pen's x and y is
	                // the argument as written, unrounded.
	                if (pathSegment.getArgs().size() == 1 && (first != null || currentPoint != null)) {
	                    Float x  = currentPoint.getX();
	                    Float _y = pathSegment.getArg(0, false);

	                    if (_y != null) {
	                    	point = new Point2(x, _y);
	                    	path.lineTo(point.getX(), point.getY());
	                    	
	                    	// The segment starts at currentPoint, so a V before any move still
	                    	// adds a segment, starting from 0,0.
	                    	segment = new LineSegment(currentPoint, point);
	    	    			segment.setDescription(pathSegment.toString());
	                    	
	                    	segmentSink.add(segment);
	                    	
	                        currentPoint = Point2.copy(currentPoint, point);
				            first = Point2.copy(first, point);
	                        pointFinder.addPoint(point);
	                    }
	                }
	            }

	            if (verticalRel == pathSegment.command) {
	                // Relative v is measured from first rather than currentPoint and is skipped
	                // while first is null. With first at 10,10, v 5 gives a line to 10,15, rounded
	                // by getArgPlus.
	                if (pathSegment.getArgs().size() == 1 && first != null) {
	                    Float x  = first.getX();
	                    Float _y = pathSegment.getArgPlus(0, first.getY());

	                    if (_y != null) {
	                    	point = new Point2(x, _y);
	                    	path.lineTo(point.getX(), point.getY());
	                    	
	                    	segment = new LineSegment(first, point);
	    	    			segment.setDescription(pathSegment.toString());
	                    	
	                    	segmentSink.add(segment);
	                    	
	                        currentPoint = Point2.copy(currentPoint, point);
			            	first = Point2.copy(first, point);
	                        pointFinder.addPoint(point);
	                    }
	                }
	            }

	            if (horizontalAbs == pathSegment.command) {
	                // Mirrors V on the x axis: y stays at the pen's y and x is the argument.
	                if (pathSegment.getArgs().size() == 1) {
	                    Float y  = currentPoint.getY();
	                    Float _x = pathSegment.getArg(0, false);

	                    if (_x != null) {
	                    	point = new Point2(_x, y);
	                    	path.lineTo(point.getX(), point.getY());
	                    	
	                    	segment = new LineSegment(currentPoint, point);
	    	    			segment.setDescription(pathSegment.toString());
	                    	
	                    	segmentSink.add(segment);
	                    	
	                        currentPoint = Point2.copy(currentPoint, point);
				            first = Point2.copy(first, point);
	                        pointFinder.addPoint(point);
	                    }
	                }
	            }
	            
	            if (horizontalRel == pathSegment.command) {
	                // With first at 10,10, h -5 gives a line to 5,10; the command is skipped
	                // before any move.
	                if (first != null && pathSegment.getArgs().size() == 1) {
	                    Float y  = first.getY();
	                    Float _x = pathSegment.getArgPlus(0, first.getX());

	                    if (_x != null) {
	                    	point = new Point2(_x, y);
	                    	path.lineTo(point.getX(), point.getY());
	                    	
	                    	segment = new LineSegment(first, point);
	    	    			segment.setDescription(pathSegment.toString());
	                    	
	                    	segmentSink.add(segment);
	                    	
	                        currentPoint = Point2.copy(currentPoint, point);
				            first = Point2.copy(first, point);
	                        pointFinder.addPoint(point);
	                    }
	                }
	            }

	            if (closeRel == pathSegment.command || closeAbs == pathSegment.command) {
	            	// Android's close draws the closing line itself. The sink gets a segment
	            	// between the subpath's first point and the current end when both are known.
	            	path.close();
	            	
	            	if (subpathFirstPoint != null && first != null) {
	                	segment = new LineSegment(subpathFirstPoint, first);
	    	    		segment.setDescription(pathSegment.toString());
	                	
	    	    		segmentSink.add(segment);
	                }
	            	// The pen goes back to where the subpath began, so a relative command after z
	            	// is measured from there.
	            	if (subpathFirstPoint != null) {
	            		currentPoint = Point2.copy(currentPoint, subpathFirstPoint);
	            		first = Point2.copy(first, subpathFirstPoint);
	            	}
	            }
            } catch(Exception e) {
            	e.printStackTrace();
            }
            
            // A move clears segment, so the first segment built after it is tagged as the subpath
            // start; if none is built, the flag carries over.
            if(shouldStartNewSubpath && segment != null) {
            	shouldStartNewSubpath = false;
            	segment.setSubpathStart(true);
            }
        }

    	// The finder receives the finished path together with the points collected above, and the
    	// mode and count are passed as given; its result decides startPoint and length.
    	pointFinder.findBestPoint(path, PathPointFinder.MODE_FARTHEST, 6);

        // When the finder is not complete, startPoint and length keep the values from any earlier
        // build.
        if(pointFinder.isComplete()) {
	        svgPath.setStartPoint(pointFinder.toPoint());
	        svgPath.setLength(pointFinder.getBestDistance());
        }
        
        pointFinder.reset();
        
        RectF bounds = new RectF();
        // Bounds come from Android's Path.computeBounds, which covers the control points, so a
        // curve's box can be larger than the drawn line.
        path.computeBounds(bounds, true);
        svgPath.setBounds(bounds);

        return path;
    }
	
    /**
     * Measures path with Android's PathMeasure without forcing it closed. PathMeasure reports only
     * its current contour, here the first subpath, so a path with several moves gives the first
     * one's length. Returns 0 before any path is built.
     */
    public float computeLength() {
		if(path != null) {
			PathMeasure pm = new PathMeasure(path, false);
			return pm.getLength();
		}
		return 0;
	}
	
	public void parseElement(Node element) throws Exception {
		// Nodes with any other name are ignored, with no change to state.
		if (!"path".equals(element.getNodeName())) return;
		
		NamedNodeMap attributes = element.getAttributes();
	    // Attributes are handled in the order the DOM lists them. A parse error in d propagates
	    // before segmentSink and path are replaced, while segments already holds the commands read
	    // so far.
	    for (int i = 0; i < attributes.getLength(); i++) {
	        Node attribute = attributes.item(i);
	        if(StringUtils.equalsNullSafe("id", attribute.getNodeName()))
		        this.elementId = attribute.getNodeValue();
	        if(StringUtils.equalsNullSafe("style", attribute.getNodeName())) {
	        	 this.style = new SvgStyle();
			     this.style.parseStyle(attribute.getNodeValue());
            }
            if(StringUtils.equalsNullSafe("d", attribute.getNodeName())) {
            	parseData(attribute.getNodeValue());
            	
            	// The sink has to exist before buildPath runs, because buildPath adds to it.
            	this.segmentSink = new SegmentList();
		        this.path = SvgPath.buildPath(this, this.segmentSink);
            }
        }
	}

    /**
     * Works as a small state machine. With no segment open, blanks are skipped, a command letter
     * opens a segment, and any other character opens a segment that repeats the previous command.
     * With a segment open, each character goes to accept, and when accept returns false the
     * segment is stored and the same character is read again with no segment open.
     */
    private void parseData(String data) throws Exception {
    	segments = new ArrayList();

        PathSegment pathSegment = null;
        char previousCommand = ' ';
        int i = 0;
        char ch;
        boolean consumed;

        while (i < data.length()) {
        	ch = data.charAt(i);
        	
            consumed = true;

            if (pathSegment == null) {
                if (' ' == ch) {
                    // Пробел между командами пропускается
                } else if (commandChars.indexOf(ch) >= 0) {
                	pathSegment = new PathSegment(ch);
                    
                    // Close takes no arguments, so it is stored immediately.
                    if (pathSegment.isClosing()) {
                        segments.add(pathSegment);
                        pathSegment = null;
                        // После закрытия пути повторять нечего
                        previousCommand = ' ';
                    }
                    
                    // Символ команды в аргументы не попадает
                    i++;
                    continue;
                } else {
                	// With no previous command this builds a PathSegment for ' ', which has
                	// argCount 0 and is not relative. Pairs after a move are lines, as SVG says.
                	char repeated = previousCommand == moveAbs ? lineAbs
                			: previousCommand == moveRel ? lineRel : previousCommand;
                	pathSegment = new PathSegment(repeated);
                }
            }

            if (pathSegment != null) {
                try {
                    if (!pathSegment.accept(ch)) {
                        segments.add(pathSegment);
                        // Recorded so that numbers after a finished segment start another segment
                        // with the same command: L 1 2 3 4 gives two L segments.
                        previousCommand = pathSegment.command;
                        pathSegment = null;
                        consumed = false;
                    }
                } catch (Exception e) {
                    // The message adds a slice of the data near the failing position.
                    throw new Exception("Строка: '" + StringUtils.safeSubstring(data, i, -40) + "': " + e.getMessage());
                }
            }

            // The index stays put when the character was not consumed, so it is read again on the
            // next pass.
            i += consumed ? 1 : 0;
        }

        // Keeps the last segment, which no later character ended: in M0 0 L5 5 the L is stored
        // here.
        if (i == data.length() && pathSegment != null && pathSegment.isComplete()) {
            segments.add(pathSegment);
        }
    }

    public void setStartPoint(Point2 startPoint) {
		this.startPoint = startPoint;
	}
    
    public void setLength(Float length) {
		this.length = length;
	}
    
    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	
    	sb.append("\n" + this.getClass().getSimpleName() + 
    			" '" + this.elementId + "': " + this.style + "\n");
    	
    	for(Object segment : segments != null ? segments : new ArrayList()) {
    		
    		sb.append(StringUtils.spaces(3) + ((PathSegment) segment).toString() + "\n");
    	}
    	
    	return sb.toString();
    }

	public void setBounds(RectF bounds) {
		this.bounds = bounds;
	}
	
	/**
	 * Same header as toString, followed by the first parsed command only.
	 */
	public String describeFirstSegment() {
		StringBuilder sb = new StringBuilder();
    	
    	sb.append("\n" + this.getClass().getSimpleName() + 
    			" '" + this.elementId + "': " + this.style + "\n");
    	
		Iterator iterator = (segments != null ? segments : new ArrayList()).iterator();
        if(iterator.hasNext()) {
        	PathSegment segment = (PathSegment) iterator.next();
        	sb.append(segment.toString());
        }
        return sb.toString();
	}
	
	public boolean isValid() {
		// A path with no parsed segments counts as valid.
		if(segments != null) {
			for(Object o : segments) {
				PathSegment segment = (PathSegment)o;
				if(!segment.isComplete()) {
					return false;
				}
			}
		}
		
		return true;
	}

}
