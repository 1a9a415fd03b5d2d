package com.elnovex.widget.inkBrowser.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.text.TextRun;
import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.dom.ElementNode;
import com.elnovex.widget.inkBrowser.hand.HandDocumentBuilder;
import com.elnovex.widget.inkBrowser.node.PageNode;
import com.elnovex.widget.inkBrowser.node.PageView;
import com.elnovex.widget.inkBrowser.node.ShapeNode;
import com.elnovex.widget.inkBrowser.node.TextBoxNode;
import com.elnovex.widget.inkBrowser.paragraph.ParagraphNode;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NodeTreeBuilderTest {

    /** A canvas holding a page with two shapes, then two shapes of its own. */
    private static ElementNode document(HandDocumentBuilder codec) {
        ElementNode doc = codec.createElement();
        Attributes canvas = canvas(doc);
        Attributes page = doc.createElement(61);
        page.setAttribute(11, ValueConverter.fromRect(new RectF(0, 0, 400, 300)));
        canvas.appendChild(page);
        for (int i = 0; i < 2; i++) {
            page.appendChild(doc.createElement(56));
        }
        for (int i = 0; i < 2; i++) {
            canvas.appendChild(doc.createElement(56));
        }
        return doc;
    }

    /** A 400 x 600 canvas as the document's root. */
    private static Attributes canvas(ElementNode doc) {
        Attributes canvas = doc.createElement(62);
        canvas.setAttribute(10, ValueConverter.fromRect(new RectF(0, 0, 400, 600)));
        doc.appendChild(canvas);
        return canvas;
    }

    private static void assertAllChildrenBuilt(ElementNode doc) {
        InkObject ink = new InkObject();
        ink.setDocument(doc);
        PageView content = ink.getGVTTree().getContent();
        assertEquals(3, content.size());
        assertTrue(content.get(0) instanceof PageNode);
        assertEquals(2, ((PageNode) content.get(0)).size());
        assertTrue(content.get(1) instanceof ShapeNode);
        assertTrue(content.get(2) instanceof ShapeNode);
    }

    @Test
    public void everyChildOfEachElementBecomesANode() {
        assertAllChildrenBuilt(document(new HandDocumentBuilder()));
    }

    @Test
    public void textTypedIntoAnEmptyTextBoxIsWrittenToItsElement() {
        ElementNode doc = new HandDocumentBuilder().createElement();
        Attributes canvas = canvas(doc);
        Attributes box = doc.createElement(59);
        box.setAttribute(11, ValueConverter.fromRect(new RectF(0, 0, 200, 100)));
        canvas.appendChild(box);
        InkObject ink = new InkObject();
        ink.setDocument(doc);
        TextBoxNode node = (TextBoxNode) ink.getGVTTree().getContent().get(0);
        TextBoxNode.TextContent text = node.getContent().copy();
        text.text = "abc";
        node.setTextContent(text);
        assertEquals("abc", ValueConverter.readString(((Attributes) box.getFirstChild()).getAttribute(5)));
    }

    @Test
    public void aReadonlyContextIsNotEditable() {
        BuildContext context = new BuildContext();
        context.setReadonly(true);
        assertFalse(context.isEditable());
        context.setReadonly(false);
        assertTrue(context.isEditable());
    }

    @Test
    public void runsSetAgainReplaceTheParagraphText() {
        ParagraphNode paragraph = new ParagraphNode();
        TextRun run = new TextRun();
        run.text = "ab";
        paragraph.setRuns(Collections.singletonList(run));
        run.text = "cd";
        paragraph.setRuns(Collections.singletonList(run));
        assertEquals("cd", paragraph.getTextEditable().toString());
        assertEquals("cd", paragraph.getStrokeEditable().toString());
    }
}
