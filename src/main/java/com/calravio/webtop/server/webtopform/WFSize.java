package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.util.Size;

/**
 * A size in characters: a width, and a height of one line unless given.
 */
public class WFSize
{
    private final Size m_size;

    public WFSize(int a_width)
    {
        // new WFSize(20) is 20 characters wide and one line high.
        this(a_width, 1);
    }

    public WFSize(int a_width, int a_height)
    {
        m_size = Size.create(a_width, a_height);
    }

    Size getSize()
    {
        return m_size;
    }
}
