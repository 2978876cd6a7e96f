package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmlFormatterTest {

    @Test
    public void wrapsTextAtTheLastBlankBeforeTheMarginWithIndentAndPrefix() {
        assertEquals("  >hello \n  >world \n  >again",
                XmlFormatter.wrapText("hello world again", 10, 2, ">"));
    }
}
