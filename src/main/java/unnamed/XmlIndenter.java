/*
 * Re-indents an XML string one character at a time, adding indentSize for each opening tag. Short
 * text stays inline, and long text is wrapped onto its own lines.
 */
package unnamed;

class XmlIndenter {

	/**
	 * Kept between calls and set after inline text, so the next tag follows on the same line with
	 * no indentation.
	 */
	private boolean lastWasText;
	private int indentSize;
	private int maxLineLength;

	public XmlIndenter(int indentSize, int maxLineLength) {
		this.indentSize = indentSize;
		this.maxLineLength = maxLineLength;
	}

	/**
	 * Example with indentSize 2: "<a><b>x</b></a>" becomes "<a>", "  <b>x</b>", "</a>", each line
	 * ending in a newline.
	 */
	public synchronized String format(String xml, int startIndent) {

		StringBuilder out = new StringBuilder();

		for(int i = 0; i < xml.length(); ++i) {
			char c = xml.charAt(i);
			if(c == '<') {
				char c1 = xml.charAt(i + 1);
				if(c1 == '/') {
					startIndent -= indentSize;
				}
				if(lastWasText == false) {
					out.append(XmlFormatter.indent(startIndent));
				}

				if(c1 != '?' && c1 != '!' && c1 != '/' ) {
					startIndent += indentSize;
				}
				lastWasText = false;
			}

			out.append(c);        	
			if(c == '>') {
				if(xml.charAt(i - 1) == '/') {
					startIndent -= indentSize;
					out.append("\n");
				} else {

					int ne = xml.indexOf('<', i);

					if(ne > (i + 1)) {
						String content = xml.substring(i + 1, ne);

						// Only newlines are stripped for this test, so text made of spaces counts
						// as content; text up to half of maxLineLength stays inline.
						if(content.replaceAll("\n", "").length() == 0) {
							out.append(content + "\n");
						}
						else if(content.length() <= maxLineLength * 0.5) {
							out.append(content);
							lastWasText = true;
						}
						else {
							String s = XmlFormatter.wrapText(content, maxLineLength, startIndent, null);
							out.append("\n" + s + "\n");
						}
						i = ne - 1;

					} else {

						out.append("\n");
					}
				}
			}
		}

		return out.toString();
	}
}
