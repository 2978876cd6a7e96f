/*
 * Turns emoticon text in chat strings into inline image spans and highlights search keywords. A
 * single instance is created by init with a Context, and getInstance returns null until init has
 * run. The constructor compiles one alternation pattern over every EmoticonType text, and all
 * three public methods reuse it. highlightSearch first adds emoticon spans to a copy of the text,
 * then adds background spans over each keyword match.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonHelper {

    private static EmoticonHelper instance;

    private int emoticonSize;
    private final Context context;
    private final Pattern emoticonPattern;

    public static EmoticonHelper getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new EmoticonHelper(context);
    }

    private EmoticonHelper(Context context)
    {
        this.context = context;
        this.emoticonPattern = buildPattern();
        this.emoticonSize = context.getResources().getDimensionPixelSize(DimenRes.emoticon_size);
    }

    /**
     * Needs at least one type: with none the builder holds "(", which the replace turns into ")",
     * and compiling that throws. Alternatives are tried in getAll order, so if ":" were listed
     * before ":)" the text ":)" would match only ":".
     */
    private Pattern buildPattern() {
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        for (EmoticonType em : EmoticonType.getAll()) {
            sb.append(Pattern.quote(em.text)).append('|');
        }
        sb.replace(sb.length() - 1, sb.length(), ")");
        return Pattern.compile(sb.toString());
    }

    public SpannableStringBuilder replaceEmoticons(CharSequence text) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        // Matching runs on the original text while the spans go on the copy; the offsets agree
        // because the copy holds the same characters.
        Matcher m = emoticonPattern.matcher(text);
        while (m.find()) {
            String emoticonText = m.group();
            EmoticonType e = EmoticonType.fromText(emoticonText);
            Drawable emoticonDrawable = context.getResources().getDrawable(e.imageRes);
            emoticonDrawable.setBounds(0, 0, emoticonSize, emoticonSize);
            sb.setSpan(new ImageSpan(emoticonDrawable, emoticonText), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }


    /**
     * Unlike replaceEmoticons, this marks the caller's spannable in place and uses the size
     * argument rather than the field. It returns true once at least one emoticon got a span.
     */
    public boolean applyEmoticons(Spannable spannable, int emoticonSize) {
        boolean fulfilled = false;
        Matcher m = emoticonPattern.matcher(spannable);
        while (m.find()) {
            EmoticonType e = EmoticonType.fromText(m.group());

            String emoticonText = m.group();

            Drawable emoticonDrawable = context.getResources().getDrawable(e.imageRes);
            emoticonDrawable.setBounds(0, 0, emoticonSize, emoticonSize);
            spannable.setSpan(new ImageSpan(emoticonDrawable, emoticonText, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fulfilled = true;
        }
        return fulfilled;
    }

    public CharSequence highlightSearch(CharSequence text, String keyword) {
        SpannableStringBuilder sb = replaceEmoticons(text);
        return highlightMatches(sb, keyword);
    }

    private SpannableStringBuilder highlightMatches(SpannableStringBuilder SpanningString, String keyword) {
        // The keyword is quoted, so metacharacters match as literal text.
        Pattern regex = Pattern.compile(Pattern.quote(keyword));
        Matcher regexMatcher = regex.matcher(SpanningString);

        int matched = 0;
        int indexOfKeyword;
        while(regexMatcher.find()) {
            indexOfKeyword = regexMatcher.start(0);
            // Each match needs a fresh span, because setting the same span object again would move
            // it instead of adding a second one. Matching is case-sensitive, so "Hi" does not
            // highlight "hi".
            Object highlightSpan = new BackgroundColorSpan(Color.parseColor("#FFD700"));
            SpanningString.setSpan(highlightSpan, indexOfKeyword, regexMatcher.end(0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            matched++;
        }
        AppLog.i("Search","STEP search found texts: " + matched);
        return SpanningString;
    }
}
