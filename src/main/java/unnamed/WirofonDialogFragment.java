package unnamed;

/**
 * The account screens' message dialog under the name those screens use for it. It is
 * ConfirmationDialogFragment: the same argument keys, the same dialog codes and the same results to
 * the target fragment.
 */
public class WirofonDialogFragment extends ConfirmationDialogFragment {
}
