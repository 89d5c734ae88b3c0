package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.util.Position;

/**
 * A character position given as row and column; as a Position x is the column and y the row.
 */
public class WFPosition
{
    private final Position m_position;

    public WFPosition(int a_row, int a_column)
    {
        // Arguments swap order here: new WFPosition(3, 12) gives x 12 and y 3.
        m_position = Position.createXY(a_column, a_row);
    }

    public Position getPosition()
    {
        return m_position;
    }

    /**
     * The same position, as it is set on a control after its creation.
     */
    Position getRC()
    {
        return m_position;
    }
}
