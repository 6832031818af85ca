package app.ime;

public abstract class PinyinDataHolder {
    /**
     * Provider id 0 makes this hold the PinyinTables built there.
     */
    public static final f.e_2 pinyinData = new f.e_2(new PinyinDataProvider(0));
}
