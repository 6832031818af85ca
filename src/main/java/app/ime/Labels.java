package app.ime;

import java.util.List;

public abstract class Labels {

    /**
     * Built once when the class loads; the two literals keep this order.
     */
    public static final List<String> HEADERS = g.h_2.z(new String[]{"以下是", "整理后"});

}
