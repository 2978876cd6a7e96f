/*
 * Catalogue of emoticons and stickers, each pairing a text token with a drawable resource. A
 * static initializer builds an unmodifiable list of all constants in declaration order, which sets
 * the grid order in EmoticonAdapter. It also builds a map from text to constant for fromText.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public enum EmoticonType {
    HAT_1("(hat1)", "(hat1)", DrawableRes.emoticonHat1),
    WINK("(wink)", "(wink)", DrawableRes.emoticonWink),
    BEARD_1("(beard1)", "(beard1)", DrawableRes.emoticonBeard1),
    PILAF("(pilaf)", "(pilaf)", DrawableRes.emoticonPilaf),
    TEA("(tea)", "(tea)", DrawableRes.emoticonTea),
    SCARF("(scarf)", "(scarf)", DrawableRes.emoticonScarf),
    GOLD("(gold)", "(gold)", DrawableRes.emoticonGold),
    TEETH("(teeth)", "(teeth)", DrawableRes.emoticonTeeth),
    HAT_2("(hat2)", "(hat2)", DrawableRes.emoticonHat2),
    BEARD_2("(beard2)", "(beard2)", DrawableRes.emoticonBeard2),
    OLD("(old)", "(old)", DrawableRes.emoticonOld),
    BOWL("(bowl)", "(bowl)", DrawableRes.emoticonBowl),
    GREEN("(green)", "(green)", DrawableRes.emoticonGreen),
    INCIPENT("(incipent)", "(incipent)", DrawableRes.emoticonIncipent),
    BEARD_3("(beard3)", "(beard3)", DrawableRes.emoticonBeard3),
    CLOCK("(clock)", "(clock)", DrawableRes.emoticonClock),
    PURPLE_1("(purple1)", "(purple1)", DrawableRes.emoticonPurple1),
    PURPLE_2("(purple2)", "(purple2)", DrawableRes.emoticonPurple2),
    GIFT("(gift)", "(gift)", DrawableRes.emoticonGift),
    ROSE("(rose)", "(rose)", DrawableRes.emoticonRose),
    DUTAR("(dutar)", "(dutar)", DrawableRes.emoticonDutar),
    MONUMENT("(monument)", "(monument)", DrawableRes.emoticonMonument),
    FLAG("(flag)", "(flag)", DrawableRes.emoticonFlag),
    HUNGER("(hunger)", "(hunger)", DrawableRes.emoticonHunger),
    THUMBS_UP("(thumbsup)", "(thumbsup)", DrawableRes.emoticonThumbsUp),
    WAVE("(wave)", "(wave)", DrawableRes.emoticonWave),
    TONGUE("(tongue)", "(tongue)", DrawableRes.emoticonTongue),
    SKEWER("(skewer)", "(skewer)", DrawableRes.emoticonSkewer),
    WHY("(why)", "(why)", DrawableRes.emoticonWhy),
    DUMB("(dumb)", "(dumb)", DrawableRes.emoticonDumb),
    THREE("(three)", "(three)", DrawableRes.emoticonThree),
    LISTEN("(listen)", "(listen)", DrawableRes.emoticonListen),
    MELONE("(melone)", "(melone)", DrawableRes.emoticonMelone),
    SIR("(sir)", "(sir)", DrawableRes.emoticonSir),
    S1("(suspicious)", "(suspicious)", DrawableRes.stickerSuspicious),
    S2("(shocked)", "(shocked)", DrawableRes.stickerShocked),
    S3("(happy)", "(happy)", DrawableRes.stickerHappy),
    S4("(surly)", "(surly)", DrawableRes.stickerSurly),
    S5("(tired)", "(tired)", DrawableRes.stickerTired),
    S6("(scared)", "(scared)", DrawableRes.stickerScared),
    S7("(doubt)", "(doubt)", DrawableRes.stickerDoubt),
    S8("(muse)", "(muse)", DrawableRes.stickerMuse),
    S9("(embarrased)", "(embarrased)", DrawableRes.stickerEmbarrased),
    S10("(suprised)", "(suprised)", DrawableRes.stickerSuprised),
    S11("(blush)", "(blush)", DrawableRes.stickerBlush),
    S12("(fright)", "(fright)", DrawableRes.stickerFright),
    S13("(smile)", "(smile)", DrawableRes.stickerSmile),
    S14("(rage)", "(rage)", DrawableRes.stickerRage),
    S15("(steep)", "(steep)", DrawableRes.stickerSteep),
    S16("(laugh)", "(laugh)", DrawableRes.stickerLaugh),
    S17("(loveatfirstsight)", "(loveatfirstsight)", DrawableRes.stickerLoveAtFirstSight),
    S18("(unsure)", "(unsure)", DrawableRes.stickerUnsure),
    S19("(confused)", "(confused)", DrawableRes.stickerConfused),
    S20("(satisfied)", "(satisfied)", DrawableRes.stickerSatisfied),
    S21("(modesty)", "(modesty)", DrawableRes.stickerModesty),
    S22("(anger)", "(anger)", DrawableRes.stickerAnger),
    S23("(sorrow)", "(sorrow)", DrawableRes.stickerSorrow),
    S24("(determined)", "(determined)", DrawableRes.stickerDetermined),
    S25("(tease)", "(tease)", DrawableRes.stickerTease),
    S26("(cutie)", "(cutie)", DrawableRes.stickerCutie),
    S27("(kiss)", "(kiss)", DrawableRes.stickerKiss),
    /**
     * These constants use punctuation tokens instead of the parenthesised words above.
     */
    E1(":)", ":)", DrawableRes.smileySmile),
    E2(":D", ":D", DrawableRes.smileyGrin),
    E3("(inlove)", "(inlove)", DrawableRes.smileyInLove),
    E4(";)", ";)", DrawableRes.smileyWink),
    E5("D:", "D:", DrawableRes.smileyDismay),
    E6(":(", ":(", DrawableRes.smileySad),
    E7(";(", ";(", DrawableRes.smileyCry),
    E8(":P", ":P", DrawableRes.smileyTongue),
    E9(":$", ":$", DrawableRes.smileyBlush),
    E10(";S", ";S", DrawableRes.smileyWorried),
    E11("<3", "<3", DrawableRes.smileyHeart),
    E12("(cool)", "(cool)", DrawableRes.smileyCool),
    /**
     * The Java escape makes this token two characters, a colon and a backslash.
     */
    E13(":\\", ":\\", DrawableRes.smileySkeptical),
    E14(":/", ":/", DrawableRes.smileyUneasy),
    E15(":@", ":@", DrawableRes.smileyAngry),
    E16(":O", ":O", DrawableRes.smileySurprised),
    E17("(F)", "(F)", DrawableRes.smileyFlower);

    /**
     * The lookup key for fromText, and the string that both click listeners pass to
     * onEmoticonSelected.
     */
    public final String text;
    /**
     * Identical to text in every constant declared here.
     */
    public final String textAlt;
    public final int imageRes;
    /**
     * Enum constants are built before this and allValues are initialized, so the constructor must
     * not touch either field.
     */
    private static HashMap lookupByText = new HashMap();
    /**
     * The empty list is replaced in the static block.
     */
    private static List allValues = new ArrayList();

    private EmoticonType(String text, String textAlt, int imageRes) {
        this.text = text;
        this.textAlt = textAlt;
        this.imageRes = imageRes;
    }

    /**
     * Callers get the unmodifiable list, so add or remove throws UnsupportedOperationException.
     */
    public static List<EmoticonType> getAll() {
        return EmoticonType.allValues;
    }

    /**
     * Exact, case-sensitive match on text, returning null when nothing matches. For example, ":)"
     * gives E1 and "(hat3)" gives null.
     */
    public static EmoticonType fromText(String Text) {
        return (EmoticonType) lookupByText.get(Text);
    }

    static {
        allValues = new ArrayList();
        List all = new ArrayList();

        for (EmoticonType value : values()) {
            all.add(value);
        }

        // Wrapping the copy keeps callers of getAll from altering the shared order.
        allValues = Collections.unmodifiableList(all);

        // If two constants ever shared a text, put would leave the later one mapped.
        for (EmoticonType emoticon : (List<EmoticonType>) allValues) {
            lookupByText.put(emoticon.text, emoticon);
        }
    }
}
