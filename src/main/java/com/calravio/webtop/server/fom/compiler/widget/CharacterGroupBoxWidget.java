/*
 * Models a character-grid group box: an optional label plus a Border made of BorderRectangle
 * pieces, each one row or one column thick, tagged with a BorderType and an integer merge code. A
 * Border is built from the box rectangle and stores its pieces relative to the box position.
 * remove() cuts pieces around a rectangle, complete() splits pieces where another border crosses
 * them and adds that piece's code to the crossed cells, and optimize() drops pieces touching
 * another border. Each of these first moves the incoming rectangle into box-relative coordinates,
 * and getBorderRectangles() moves pieces back to absolute ones.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.Position;
import com.calravio.webtop.server.util.Rectangle;
import com.calravio.webtop.server.util.Size;
import com.calravio.webtop.server.util.VectorUtil;
import com.calravio.webtop.util.EnumeratedType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CharacterGroupBoxWidget
	extends BaseWidget
{
	public static class BorderType
		extends EnumeratedType
	{
		private BorderType(String a_name)
		{
			super(a_name);
		}

		public static final BorderType TOPLEFT = new BorderType("TOPLEFT");
		public static final BorderType TOP = new BorderType("TOP");
		public static final BorderType TOPRIGHT = new BorderType("TOPRIGHT");
		public static final BorderType RIGHT = new BorderType("RIGHT");
		public static final BorderType BOTTOMRIGHT = new BorderType("BOTTOMRIGHT");
		public static final BorderType BOTTOM = new BorderType("BOTTOM");
		public static final BorderType BOTTOMLEFT = new BorderType("BOTTOMLEFT");
		public static final BorderType LEFT = new BorderType("LEFT");

		public static final Info info = new Info(BorderType.class);
	}

	public static class BorderRectangle
		extends Rectangle
	{
	  private final BorderType m_type;
	  private final int TOP_LEFT_CORNER = 0x0001;
	  private final int TOP_LINE = 0x0002;
	  private final int TOP_RIGHT_CORNER = 0x0003;
	  private final int RIGHT_LINE = 0x0004;
	  private final int BOTTOM_RIGHT_CORNER = 0x0005;
	  private final int BOTTOM_LINE = 0x0006;
	  private final int BOTTOM_LEFT_CORNER = 0x0007;
	  private final int LEFT_LINE = 0x0008;
	  private final int FIRST_QUADRANT = 0x0001;	
	  private final int SECOND_QUADRANT = 0x0010;
	  private final int THIRD_QUADRANT =  0x0100;
	  private final int FOURTH_QUADRANT = 0x1000;
	  /**
	   * Starts at the type's code from computeMergeType; split() raises it only on the overlap
	   * piece it creates.
	   */
	  private int m_merged_type = 0;

		public BorderRectangle(BorderType a_type, Rectangle a_rectangle)
		{
		  super(a_rectangle.getPosition(), a_rectangle.getSize());
		  // The expression passes a message only when contract checks are on and the rectangle is
		  // neither a single row nor a single column; otherwise it passes null.
		  Contract.require(!Contract.isOff() &&
		                   !isHorizontalStrip() &&
		                   !isVerticalStrip()
		                   ? "Border must have size 1." : null);
		  
		  m_type = a_type;
		  m_merged_type = computeMergeType(a_type);
		}

		/**
		 * Returns the parts of this piece outside a_rectangle, dropping the overlap, or the piece
		 * itself when they do not intersect. Example: a horizontal strip at column 2 spanning 8
		 * (columns 2 to 9) cut by a rectangle at column 4 spanning 3 gives a piece at column 2
		 * spanning 2 and, since 4 + 3 = 7 is below 2 + 8 = 10, a piece at column 7 spanning 3.
		 */
		public Collection<BorderRectangle> splitAround(Rectangle a_rectangle)
		{
      List<BorderRectangle> stripParts = new ArrayList<BorderRectangle>();

			Rectangle intersectRectangle = intersectionWith(a_rectangle);
			if(intersectRectangle == null)
			{
				stripParts.add(this);
			}
			else
			{
				// A one-cell corner counts as both strip kinds; this test comes first, so such a
				// piece is cut by columns.
				if(isHorizontalStrip())
				{
				  if(getColumn() < a_rectangle.getColumn())
					{
						stripParts.add(new BorderRectangle(m_type, new Rectangle(
																Position.createXY(getColumn(), getRow()),
																Size.create(a_rectangle.getColumn() - getColumn(), 1))));
					}
					if(a_rectangle.getColumn() + a_rectangle.getColSpan() < getColumn() + getColSpan())
					{
						stripParts.add(new BorderRectangle(m_type, new Rectangle(
														Position.createXY(a_rectangle.getColumn() + a_rectangle.getColSpan(), getRow()),
														Size.create(getColumn() + getColSpan() - (a_rectangle.getColumn() + a_rectangle.getColSpan()), 1))));
					}
				}
				else
				{
					if(getRow() < a_rectangle.getRow())
					{
						stripParts.add(new BorderRectangle(m_type, new Rectangle(
																Position.createXY(getColumn(), getRow()),
																Size.create(1, a_rectangle.getRow() - getRow()))));
					}
					if(a_rectangle.getRow() + a_rectangle.getRowSpan() < getRow() + getRowSpan())
					{
						stripParts.add(new BorderRectangle(m_type, new Rectangle(
														Position.createXY(getColumn(), a_rectangle.getRow() + a_rectangle.getRowSpan()),
														Size.create(1, getRow() + getRowSpan() - (a_rectangle.getRow() + a_rectangle.getRowSpan())))));
					}
				}
			}
			return stripParts;
		}
		
		/**
		 * Works like splitAround but also keeps the intersection as a piece of its own whose merge
		 * code is raised by iOverlap; the list holds any left or upper part, then any right or
		 * lower part, then the overlap.
		 */
		public List<BorderRectangle> split(Rectangle a_rectangle, int iOverlap)
		{
      List<BorderRectangle> stripParts = new ArrayList<BorderRectangle>();

			Rectangle intersectRectangle = intersectionWith(a_rectangle);
			if(intersectRectangle == null)
			{
				stripParts.add(this);
			}
			else
			{
				if(isHorizontalStrip())
				{
				  if(getColumn() < a_rectangle.getColumn())
					{
						stripParts.add(new BorderRectangle(m_type, new Rectangle(
																Position.createXY(getColumn(), getRow()),
																Size.create(a_rectangle.getColumn() - getColumn(), 1))));
					}
					if(a_rectangle.getColumn() + a_rectangle.getColSpan() < getColumn() + getColSpan())
					{
						stripParts.add(new BorderRectangle(m_type, new Rectangle(
														Position.createXY(a_rectangle.getColumn() + a_rectangle.getColSpan(), getRow()),
														Size.create(getColumn() + getColSpan() - (a_rectangle.getColumn() + a_rectangle.getColSpan()), 1))));
					}
					// The overlap starts from its type's base code, not this piece's current code;
					// e.g. a TOP piece crossed by a piece whose code is 102 gets 8704 + 102 =
					// 8806. Side pieces also get only the base code.
					BorderRectangle overlap = new BorderRectangle(m_type, intersectRectangle);
					overlap.m_merged_type += iOverlap;
					stripParts.add(overlap);
				}
				else
				{
					if(getRow() < a_rectangle.getRow())
					{
						stripParts.add(new BorderRectangle(m_type, new Rectangle(
																Position.createXY(getColumn(), getRow()),
																Size.create(1, a_rectangle.getRow() - getRow()))));
					}
					if(a_rectangle.getRow() + a_rectangle.getRowSpan() < getRow() + getRowSpan())
					{
						stripParts.add(new BorderRectangle(m_type, new Rectangle(
														Position.createXY(getColumn(), a_rectangle.getRow() + a_rectangle.getRowSpan()),
														Size.create(1, getRow() + getRowSpan() - (a_rectangle.getRow() + a_rectangle.getRowSpan())))));
					}
					BorderRectangle overlap = new BorderRectangle(m_type, intersectRectangle);
					overlap.m_merged_type += iOverlap;
					stripParts.add(overlap);
				}
			}
			return stripParts;
		}

		/**
		 * Returns this piece alone when it misses a_rectangle and an empty list when they
		 * intersect, so a crossed piece is dropped whole rather than trimmed.
		 */
		public List<BorderRectangle> removeDoubleBorder(Rectangle a_rectangle)
		{
      List<BorderRectangle> stripParts = new ArrayList<BorderRectangle>();

			Rectangle intersectRectangle = intersectionWith(a_rectangle);
			if(intersectRectangle == null)
			{
				stripParts.add(this);
			}
			return stripParts;
		}
	  
		public BorderType getType()
		{
			return m_type;
		}

		public boolean isHorizontalStrip()
		{
			return getRowSpan() == 1;
		}

		public boolean isVerticalStrip()
		{
			return getColSpan() == 1;
		}

		/**
		 * Row, column, row span, column span and merge code; e.g. a TOP piece at row 0, column 1,
		 * one row by five columns and unmerged reads [0,1,1,5,8704].
		 */
		public String toRectangleStringPair()
		{
		  return "[" + getRow() + "," + 
		           getColumn() + "," + 
		           getRowSpan() + "," + 
		           getColSpan() + "," + 
		           getMergeType() + 
		           "]";
		}
		
		public String toString()
		{
			return m_type.toString().toLowerCase()
				+ ":"
				+ "[" + getRow() + "," + getColumn() + "," + getRowSpan() + "," + getColSpan() + "]";
		}

	  /**
	   * Compares type and the inherited rectangle only, so pieces that differ just in merge code
	   * are equal; hashCode uses the same two parts.
	   */
	  public boolean equals(Object a_object)
	  {
	    if(a_object == null || !(a_object instanceof BorderRectangle))
	    {
	      return false;
	    }
	    BorderRectangle that = (BorderRectangle)a_object;
	    return this.m_type.equals(that.m_type) && super.equals(that);
	  }
	  
	  public int hashCode()
	  {
	    return m_type.hashCode() ^ super.hashCode();
	  }
	  
	  /**
	   * Gives each of the eight types a fixed code and any other value 0; split() and
	   * Border.complete() add these codes onto overlapping pieces.
	   */
	  private int computeMergeType(BorderType a_type)
	  {
	    if(a_type.equals(BorderType.TOPLEFT))
	    {
         return 4096;
	    }
	    if(a_type.equals(BorderType.TOP))
	    {
         return 8704;
	    }
	    if(a_type.equals(BorderType.TOPRIGHT))
	    {
         return 768;
	    }
	    if(a_type.equals(BorderType.RIGHT))
	    {
         return 1028;
	    }
	    if(a_type.equals(BorderType.BOTTOMRIGHT))
	    {
         return 5;
	    }
	    if(a_type.equals(BorderType.BOTTOM))
	    {
         return 102;
	    }
	    if(a_type.equals(BorderType.BOTTOMLEFT))
	    {
         return 112;
	    }
	    if(a_type.equals(BorderType.LEFT))
	    {
         return 32896;
	    }
	    
	    return 0;
	  }
	  
	  public int getMergeType()
	  {
      return m_merged_type;
	  }
	}

	public static class Border
	{
		private List<BorderRectangle> m_rectangles = new ArrayList<BorderRectangle>();
		private Position m_position;

		public Border()
		{
		}

		/**
		 * Pieces use (row, column) offsets from the box origin. Example: a 5-wide, 4-high box
		 * gives corners at (0,0), (0,4), (3,4) and (3,0), TOP and BOTTOM over columns 1 to 3 of
		 * rows 0 and 3, and RIGHT and LEFT over rows 1 to 2 of columns 4 and 0.
		 */
		public Border(Rectangle a_rectangle)
		{
			int sizex = a_rectangle.getSize().getWidth();
			int sizey = a_rectangle.getSize().getHeight();
			m_position = a_rectangle.getPosition();

			// A single cell also takes this branch and becomes one TOP piece.
			if(sizey == 1)
			{
				// box formed as a single horizontal line
				addRectangleRC(BorderType.TOP,0,0,1,sizex);
			}
			else if(sizex == 1)
			{
				// box formed as a single vertical line
				addRectangleRC(BorderType.LEFT,0,0,sizey,1);
			}
			else
			{
				// four corners and four edges
				addRectangleRC(BorderType.TOPLEFT,		0,			0,			1,			1);
				// At width 2 this span is 0, as are the side spans at height 2; addRectangleRC
				// skips such pieces, leaving only corners there.
				addRectangleRC(BorderType.TOP,				0,			1,			1,			sizex-2);
				addRectangleRC(BorderType.TOPRIGHT,		0,			sizex-1,1,			1);
				addRectangleRC(BorderType.RIGHT,			1,			sizex-1,sizey-2,1);
				addRectangleRC(BorderType.BOTTOMRIGHT,sizey-1,sizex-1,1,			1);
				addRectangleRC(BorderType.BOTTOM,			sizey-1,1,			1,			sizex-2);
				addRectangleRC(BorderType.BOTTOMLEFT,	sizey-1,0,			1,			1);
				addRectangleRC(BorderType.LEFT,				1,			0,			sizey-2,1);
			}
		}

		public void remove(Rectangle a_removedRectangle)
		{
			// moveBack against m_position puts the rectangle in the same box-relative coordinates
			// as the stored pieces.
			Rectangle relativeRemovedRectangle = a_removedRectangle.moveBack(m_position);
			List<BorderRectangle> oldRectangles = m_rectangles;
			// Old pieces are read from the previous list while results go into a fresh one, so the
			// list being iterated is never changed.
			m_rectangles = new ArrayList<BorderRectangle>();

			Iterator<BorderRectangle> iter1 = oldRectangles.iterator();
			while(iter1.hasNext())
			{
				BorderRectangle oldBorderRectangle = iter1.next();
				Iterator<BorderRectangle> iter2 = oldBorderRectangle.splitAround(relativeRemovedRectangle).iterator();
				while(iter2.hasNext())
				{
					BorderRectangle newBorderRectangle = iter2.next();
					addRectangle(newBorderRectangle);
				}
			}
		}
	
	  /**
	   * Runs one pass per piece of cgBorders, each splitting every current piece, so pieces cut in
	   * an earlier pass can be cut again. Pieces from getBorderRectangles carry only their type's
	   * base code, so iOverlap never includes codes cgBorders had gained.
	   */
	  public void complete(Border cgBorders)
	  {
      for (BorderRectangle completeBorder : cgBorders.getBorderRectangles())
      {
        int iOverlap = completeBorder.getMergeType();
        Rectangle relativeCompleteRectangle = completeBorder.moveBack(m_position);
        List<BorderRectangle> oldRectangles = m_rectangles;
        m_rectangles = new ArrayList<BorderRectangle>();

        for (BorderRectangle oldBorderRectangle : oldRectangles)
        {
          for (BorderRectangle newBorderRectangle : oldBorderRectangle.split(relativeCompleteRectangle,iOverlap))
          {
            addRectangle(newBorderRectangle);
          }
        }
      }
	  }

    /**
     * Drops every border piece that overlaps one of the given borders, so that
     * merged borders are not drawn twice.
     */
    public void optimize(Border cgBorders)
    {
      for (BorderRectangle completeBorder : cgBorders.getBorderRectangles())
      {
        Rectangle relativeCompleteRectangle = completeBorder.moveBack(m_position);
        List<BorderRectangle> oldRectangles = m_rectangles;
        m_rectangles = new ArrayList<BorderRectangle>();

        for (BorderRectangle oldBorderRectangle : oldRectangles)
        {
          for (BorderRectangle newBorderRectangle : oldBorderRectangle.removeDoubleBorder(relativeCompleteRectangle))
          {
            addRectangle(newBorderRectangle);
          }
        }
      }
    }

	/**
	 * Arguments are row, column, row span, column span, mapped to x = column and y = row; a zero
	 * span adds nothing.
	 */
	public void addRectangleRC(BorderType a_type,int a_posy,int a_posx,int a_sizey,int a_sizex)
	{
		if(a_sizex == 0 || a_sizey == 0)
		{
			return;
		}
		addRectangle(new BorderRectangle(a_type, new Rectangle(
															Position.createXY(a_posx, a_posy),
															Size.create(a_sizex, a_sizey))));
	}

	public void addRectangle(BorderRectangle a_rectangle)
	{
		m_rectangles.add(a_rectangle);
	}

	/**
	 * Joins the non-empty per-type strings in the order BorderType.info yields the types,
	 * separated by a comma and space and wrapped in double-quote characters; a one-row, five-wide
	 * box yields one entry, the TOP name in lower case followed by :[0,0,1,5,8704]. Codes added by
	 * complete() appear because m_rectangles is read directly.
	 */
	public String getBorderAsString()
	{
		String result = "\"";
		String separator = "";
		Iterator iter = BorderType.info.iterator();

		while(iter.hasNext())
		{
			BorderType borderType = (BorderType)iter.next();
			String borderString = getBorderTypeAsString(borderType);
			if(!"".equals(borderString))
			{
				result += separator + getBorderTypeAsString(borderType);
				separator = ", ";
			}
		}
		result += "\"";
		return result;
	}

	/**
	 * Matches types by their string form and returns an empty string when no piece has the type.
	 */
	private String getBorderTypeAsString(BorderType a_type)
	{
		String result = "";
		String rectangleStrings = "[";
		String separator = "";

		for (BorderRectangle rectangle : m_rectangles)
		{
			if(a_type.toString().equals(rectangle.getType().toString()))
			{
				rectangleStrings += separator + rectangle.toRectangleStringPair();
				separator = ",";
			}
		}

		rectangleStrings += "]";
		if(!"[]".equals(rectangleStrings))
		{
			result = result + a_type.toString().toLowerCase() + ":" + rectangleStrings;
		}
		return result;
	}

	public String toString()
	{
		String result = "{";
		String separator = "";
		for (BorderRectangle rectangle : m_rectangles)
		{
			result += separator + rectangle.toString();
			separator = ", ";
		}

		result += "}";
		return result;
	}

	public boolean equals(Object a_object)
	{
		if(a_object == null || !(a_object instanceof Border))
		{
			return false;
		}
		Border that = (Border)a_object;
		return VectorUtil.equalBags(this.m_rectangles, that.m_rectangles);
	}

	/**
	 * A constant hash cannot disagree with equals, whatever the VectorUtil.equalBags comparison of
	 * the piece lists ignores.
	 */
	public int hashCode()
	{
		return 0;
	}
	
	/* Converting from relative to absolute position in calculating 
	 * the real position of the border.
	 */
	public List<BorderRectangle> getBorderRectangles()
	{
		// The copies go through the BorderRectangle constructor, so they carry their type's base
		// merge code, not codes added by complete().
		List<BorderRectangle> fixedRectangles = new ArrayList<BorderRectangle>(m_rectangles.size());
		for (BorderRectangle rectangle : m_rectangles)
		{
			BorderRectangle newBorderRectangle = new BorderRectangle(rectangle.getType(), rectangle.moveForward(m_position));
			fixedRectangles.add(newBorderRectangle);
		}
		return fixedRectangles;
	}
}

	public CharacterGroupBoxWidget()
	{
		super();
	}

	public CharacterGroupBoxWidget(String a_label, Border a_border)
	{
		super();
		setLabel(a_label);
		m_border = a_border;
		setBorder(a_border);
	}

	public void setBorder(Border a_border)
	{
		m_border = a_border;
	}

	public Border getBorder()
	{
		return m_border;
	}

	public void setLabel(String a_label)
	{
		m_label = a_label;
	}

	public String getLabel()
	{
		return m_label;
	}

	public boolean hasLabel()
	{
		// An empty label still counts; only null means none.
		return (m_label != null);
	}

	private Border m_border;
	private String m_label;
}
