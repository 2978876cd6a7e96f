package tj.tcell.client.android.phone.chigap;

public final class R {
}
