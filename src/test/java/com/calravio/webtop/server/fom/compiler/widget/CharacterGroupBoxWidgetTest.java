package com.calravio.webtop.server.fom.compiler.widget;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.calravio.webtop.server.util.Position;
import com.calravio.webtop.server.util.Rectangle;
import com.calravio.webtop.server.util.Size;

class CharacterGroupBoxWidgetTest
{
	private static Rectangle rectangle(int a_column, int a_row, int a_width, int a_height)
	{
		return new Rectangle(Position.createXY(a_column, a_row), Size.create(a_width, a_height));
	}

	/** A box's border: corners and lines relative to the box, cut by a label, merged with a neighbour's. */
	@Test
	void borderSplitsCompletesAndPrints()
	{
		// A box at column 2, row 1, five wide and three high. Pieces are given relative to the
		// box, so the top line runs over columns 1 to 3, between the corners.
		CharacterGroupBoxWidget.Border border = new CharacterGroupBoxWidget.Border(rectangle(2, 1, 5, 3));
		assertEquals("\"topleft:[[0,0,1,1,4096]], top:[[0,1,1,3,8704]], topright:[[0,4,1,1,768]], right:[[1,4,1,1,1028]], "
			+ "bottomright:[[2,4,1,1,5]], bottom:[[2,1,1,3,102]], bottomleft:[[2,0,1,1,112]], left:[[1,0,1,1,32896]]\"",
			border.getBorderAsString());
		// A box only one row high yields just a top piece covering all four columns.
		assertEquals("\"top:[[0,0,1,4,8704]]\"", new CharacterGroupBoxWidget.Border(rectangle(2, 1, 4, 1)).getBorderAsString());

		// a label written over the top line leaves the part of the line right of it
		border.remove(rectangle(3, 1, 2, 1));
		assertTrue(border.getBorderAsString().contains(" top:[[0,3,1,1,8704]], "), border.getBorderAsString());

		// the box on the right shares the right edge: the pieces on it add up both merge types
		CharacterGroupBoxWidget.Border neighbour = new CharacterGroupBoxWidget.Border(rectangle(6, 1, 3, 3));
		border.complete(neighbour);
		String merged = border.getBorderAsString();
		assertTrue(merged.contains("topright:[[0,4,1,1,4864]], right:[[1,4,1,1,33924]], bottomright:[[2,4,1,1,117]]"), merged);
		// Border rectangles use absolute coordinates, unlike the string form.
		assertTrue(border.getBorderRectangles().contains(new CharacterGroupBoxWidget.BorderRectangle(
			CharacterGroupBoxWidget.BorderType.RIGHT, rectangle(6, 2, 1, 1))));

		// optimizing drops what the neighbour draws already
		border.optimize(neighbour);
		assertEquals("\"topleft:[[0,0,1,1,4096]], top:[[0,3,1,1,8704]], bottom:[[2,1,1,3,102]], bottomleft:[[2,0,1,1,112]], "
			+ "left:[[1,0,1,1,32896]]\"", border.getBorderAsString());
	}
}
