package com.pelrotia.app.grade5.math.util.loader.files;

import android.content.Context;

import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.model.Item;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.model.Question;
import com.pelrotia.app.grade5.math.util.FileUtils;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.content.FileHandle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Pack loader: reads content.xml in the unzipped pack folder FileUtils.getContentPath(ctx, uid) and
 * returns its rows as a FileHandle, or null when the file is missing or malformed. The file is XML:
 *
 * <pre>
 * &lt;content id="uid" name="..." version="1"&gt;
 *   &lt;theme id="uid.t" position="1" title="..."&gt;
 *     &lt;chapter id="uid.t.c1" position="1" title="..." lesson="page.html"&gt;
 *       &lt;exercise id="uid.t.c1.e1" position="1" type="MONOQUESTION|SEQUENTIAL"&gt;
 *         &lt;text&gt;statement&lt;/text&gt; &lt;hint&gt;optional hint&lt;/hint&gt;
 *         &lt;question id="uid.t.c1.e1.q1" position="1" kind="TEXTINPUT|MULTIPLECHOICE|TEXTSELECTION"
 *             keyboard="NOKEYBOARD|STANDARDKEYBOARD|NUMERICKEYBOARD" time="60" points="10" calculator="0"&gt;
 *           &lt;label&gt;..&lt;/label&gt; &lt;expected&gt;..&lt;/expected&gt; &lt;choice&gt;..&lt;/choice&gt; (up to 4)
 *           &lt;answer&gt;text, number, or 1-based choice&lt;/answer&gt; &lt;explanation&gt;..&lt;/explanation&gt;
 * </pre>
 *
 * Every id starts with the pack uid, since rows are deleted by uid prefix; children name their
 * parent by unique id (chapter PARENTUNIQUEID = theme id, and so on). Lesson pages are html/ files
 * beside content.xml.
 */
public class ExpansionFiles {

	private static final String TAG = ExpansionFiles.class.getName();
	private static final String PACK_FILE = "content.xml";

	public static FileHandle decrypt(Context context, String uid) {
		try {
			File file = new File(FileUtils.getContentPath(context, uid), PACK_FILE);
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getDocumentElement();
			return read(root);
		} catch (Exception e) {
			Logger.logException(TAG, "Error while loading content " + uid, e);
			return null;
		}
	}

	private static FileHandle read(Element root) {
		ContentItem product = new ContentItem();
		product.setUid(root.getAttribute("id"));
		product.setName(root.getAttribute("name"));
		product.setVersion(Float.parseFloat(root.getAttribute("version")));
		product.setInstalled(true);
		List<Lesson> themes = new ArrayList<>();
		List<Category> chapters = new ArrayList<>();
		List<Question> exercises = new ArrayList<>();
		List<Item> questions = new ArrayList<>();
		for (Element t : children(root, "theme")) {
			Lesson theme = new Lesson();
			theme.setSubtitle(t.getAttribute("id"));
			theme.setUrl(product.getUid());
			theme.setPosition(intAttr(t, "position"));
			theme.setTitle(t.getAttribute("title"));
			themes.add(theme);
			for (Element c : children(t, "chapter")) {
				Category chapter = new Category();
				chapter.setCategory(c.getAttribute("id"));
				chapter.setIconUrl(theme.getSubtitle());
				chapter.setUpdatedAt(themes.size());
				chapter.setRank(intAttr(c, "position"));
				chapter.setName(c.getAttribute("title"));
				chapter.setImageUrl(c.getAttribute("lesson"));
				chapters.add(chapter);
				for (Element e : children(c, "exercise")) {
					Question exercise = new Question();
					exercise.setImage(e.getAttribute("id"));
					exercise.setThumbnail(chapter.getCategory());
					exercise.setTimestamp(chapters.size());
					exercise.setLevel(intAttr(e, "position"));
					exercise.setType(Question.QuestionType.valueOf(e.getAttribute("type")));
					exercise.setText(text(e, "text"));
					// The exercise's answer is the hint text shown by ModalActivity.showHint.
					exercise.setAnswer(text(e, "hint"));
					exercises.add(exercise);
					for (Element q : children(e, "question")) {
						questions.add(readQuestion(q, exercise.getImage(), exercises.size()));
					}
				}
			}
		}
		return new FileHandle(product, themes, chapters, exercises, questions);
	}

	private static Item readQuestion(Element q, String exerciseId, int exerciseIndex) {
		Item item = new Item();
		item.setTip(q.getAttribute("id"));
		item.setCaption(exerciseId);
		item.setSeed(exerciseIndex);
		item.setOrder(intAttr(q, "position"));
		item.setKind(Item.ItemKind.valueOf(q.getAttribute("kind")));
		item.setKeyboard(Item.KeyboardType.valueOf(q.getAttribute("keyboard")));
		item.setTimeSeconds(intAttr(q, "time"));
		item.setRank(intAttr(q, "points"));
		item.setStepSize(intAttr(q, "calculator"));
		item.setQuestion(text(q, "label"));
		item.setExpected(text(q, "expected"));
		item.setAnswer(text(q, "answer"));
		item.setExplanation(text(q, "explanation"));
		List<Element> choices = children(q, "choice");
		String[] options = new String[4];
		for (int i = 0; i < choices.size() && i < options.length; i++) {
			options[i] = choices.get(i).getTextContent();
		}
		item.setOption1(options[0]);
		item.setOption2(options[1]);
		item.setOption3(options[2]);
		item.setOption4(options[3]);
		return item;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name)) {
				list.add((Element) node);
			}
		}
		return list;
	}

	private static String text(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0).getTextContent();
	}

	private static int intAttr(Element element, String name) {
		String value = element.getAttribute(name);
		return value.isEmpty() ? 0 : Integer.parseInt(value);
	}
}
