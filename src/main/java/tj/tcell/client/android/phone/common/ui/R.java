package tj.tcell.client.android.phone.common.ui;

public final class R {}
