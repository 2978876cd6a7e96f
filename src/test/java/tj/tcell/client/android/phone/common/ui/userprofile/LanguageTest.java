/*
 * Checks that the language picked on the language screen carries over to screens built afterwards:
 * a usage statistics list, and texts that layouts set on their views. Each pick builds a new
 * ChangeLanguageActivity, checks that its title is already in the current language, and clicks a
 * row by its text. The readers then build new activities, so they load their texts under the new
 * language. The operator server is started once for the class and stopped after its last test.
 */
package tj.tcell.client.android.phone.common.ui.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import operator.OperatorServer;
import tj.tcell.client.android.phone.common.ui.accounts.ResetPasswordActivity;
import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;
import unnamed.TestPhone;
import unnamed.ViewIds;

/** The language screen: the language picked there is the one the next screens show, layouts' texts included. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @BeforeClass
    public static void startServer() {
        OperatorServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OperatorServer.stop();
    }

    /** Opens the language screen, checks its title and picks the row that reads name. */
    private static void pick(String title, String name) {
        ChangeLanguageActivity languages = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        assertEquals(title, ((TextView) languages.findViewById(ViewIds.texTtTitle)).getText().toString());
        ListView list = languages.getListView();
        // Populating creates the rows so they can be counted and clicked; exactly three languages
        // must be offered.
        shadowOf(list).populateItems();
        assertEquals(3, list.getCount());
        shadowOf(list).clickFirstItemContainingText(name);
        // Choosing a row finishes the language screen.
        assertTrue(languages.isFinishing());
    }

    /** The usage statistics screen's rows of sent messages and talk time as they show: label and count. */
    private static String messagesSentRow() {
        ListView list = Robolectric.buildActivity(UsageStatisticsActivity.class).setup().get().getListView();
        shadowOf(list).populateItems();
        // Rows 0 and 3 hold sent messages and talk time; each contributes its text views, one line
        // each.
        return text(list.getChildAt(0)) + text(list.getChildAt(3));
    }

    /** Texts that layouts give their views: the dialer's backspace key and the password reset's Continue. */
    private static String layoutTexts() {
        TwelveKeyDialer dialer = Robolectric.buildActivity(TwelveKeyDialer.class).setup().get();
        FragmentActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // The first reset step is found by its fragment tag, and its Continue button is read from
        // the fragment's view.
        View one = reset.getSupportFragmentManager().findFragmentByTag("accountResetPwOne").getView();
        return text(dialer.findViewById(ViewIds.backspaceButton)) + text(one.findViewById(ViewIds.continueButton));
    }

    private static String text(View view) {
        // Walks the view tree depth first, adding each TextView's text and a newline. A view that
        // is both a TextView and a group adds its own text before its children's; other views add
        // nothing.
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void russianThenTajikPickedOnTheLanguageScreenShowOnTheNextScreen() throws Exception {
        TestPhone.ringTones();
        // An empty contacts provider is registered at the contacts authority before sign-in.
        Robolectric.buildContentProvider(TestPhone.NoContacts.class).create(ContactsContract.AUTHORITY);
        TestPhone.signIn("992901250001", "secret25");
        // English baseline before any language is picked.
        assertEquals("Messages sent\n0 messages\nTalk time\n0 minutes\n", messagesSentRow());
        assertEquals("Delete\nContinue\n", layoutTexts());

        pick("Language", "Русский");
        assertEquals("Отправлено сообщений\n0 сообщений\nВремя разговоров\n0 мин.\n", messagesSentRow());
        assertEquals("Стереть\nПродолжить\n", layoutTexts());

        // the language screen itself now reads Russian; Tajik is picked there
        pick("Язык", "Тоҷикӣ");
        assertEquals("Паёмҳои фиристодашуда\n0 паём\nВақти гуфтугӯ\n0 дақиқа\n", messagesSentRow());
        assertEquals("Пок кардан\nИдома додан\n", layoutTexts());
    }
}
