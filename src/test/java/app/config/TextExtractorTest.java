package app.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Test;

import ui.RunFolder;

/**
 * Text extraction: a text file through Tika, a PDF through PDFBox with a page
 * marker, in the user's language, after each page.
 */
public class TextExtractorTest {

	@Test
	public void extractsTextFile() throws Exception {
		final File file = new File("notes.txt");
		FileUtils.writeStringToFile(file, "first line\nsecond line: 日本語\n", "UTF-8");
		final String text = TextExtractor.extractText(file.getAbsolutePath(), RunFolder.fresh());
		assertTrue(text, text.contains("first line") && text.contains("second line: 日本語"));
		// A text file goes through Tika, so the PDF flag stays false.
		assertFalse(TextExtractor.isPdfHandled());
	}

	@Test
	public void extractsPdfWithPageMarkers() throws Exception {
		final File file = new File("pages.pdf");
		final PDDocument doc = new PDDocument();
		for (final String line : new String[] { "Alpha page text", "Beta page text" }) {
			final PDPage page = new PDPage();
			doc.addPage(page);
			final PDPageContentStream content = new PDPageContentStream(doc, page);
			content.beginText();
			content.setFont(PDType1Font.HELVETICA, 12);
			// The offset is in PDF points, 72 to the inch, measured from the bottom left of the
			// page.
			content.moveTextPositionByAmount(72, 700);
			content.drawString(line);
			content.endText();
			content.close();
		}
		doc.save(file.getAbsolutePath());
		doc.close();

		// The marker word comes through the translator. Mapping Page_ to "Seite " shows that the
		// marker follows the user's language.
		TextExtractor.setTranslator(key -> "Page_".equals(key) ? "Seite " : key);
		final String text = TextExtractor.extractText(file.getAbsolutePath(), RunFolder.fresh());
		assertTrue(TextExtractor.isPdfHandled());
		final int alpha = text.indexOf("Alpha page text");
		final int first = text.indexOf("<<--Seite 1-->>");
		final int beta = text.indexOf("Beta page text");
		final int second = text.indexOf("<<--Seite 2-->>");
		// Each page's marker comes after that page's text: Alpha, marker 1, Beta, marker 2.
		assertTrue(text, 0 <= alpha && alpha < first && first < beta && beta < second);
	}
}
