package com.calravio.erp.server.formgen.baanerp;

/**
 * This class represents the position information.
 */
class PositionType extends BaanEnumeratedType {

    /**
     * Private constructor: only the four constants below exist.
     */
    private PositionType(String a_constantName) {
        super(a_constantName);
    }

    static final PositionType BEFORE = new PositionType("before");
    static final PositionType BEFORERIGHT = new PositionType("beforeright");
    static final PositionType ABOVE = new PositionType("above");
    static final PositionType AFTER = new PositionType("after");

    /** Information specific to BaanERP field position in form layout */
    static final BaanEnumeratedType.BaanInfo info =
        new BaanEnumeratedType.BaanInfo(PositionType.class, "ttadv.lpos");
}
