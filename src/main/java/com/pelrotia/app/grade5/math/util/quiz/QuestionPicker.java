/*
 * Builds a list of chapter or single-question entries from Question criteria and hands them out in
 * random order as QuestionNavigator objects. next() first advances the current navigator. Once
 * that navigator is exhausted, next() picks a random unused entry and loads its category through
 * ResourceDao and its questions through UniqueIdDao. Every entry is used once per round before any
 * entry repeats.
 */
package com.pelrotia.app.grade5.math.util.quiz;

import android.content.Context;

import com.pelrotia.app.grade5.math.dao.ResourceDao;
import com.pelrotia.app.grade5.math.dao.UniqueIdDao;
import com.pelrotia.app.grade5.math.model.Item;
import com.pelrotia.app.grade5.math.model.Question;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A help class to easily randomize the categories and questions.
 */
public class QuestionPicker
{
	/**
	 * chapterId holds the criterion's image and questionId the tip of one matching item;
	 * sequential marks a chapter whose items load as one list.
	 */
	private class Entry
	{
		private String chapterId;
		private String  questionId;
		private boolean sequential;

		/**
		 * @return the chapterId
		 */
		public String getChapterId()
		{
			return chapterId;
		}

		/**
		 * @param chapterId the chapterId to set
		 */
		public void setChapterId(String chapterId)
		{
			this.chapterId = chapterId;
		}

		/**
		 * @param sequential the sequential to set
		 */
		public void setSequential(boolean sequential)
		{
			this.sequential = sequential;
		}

		/**
		 * @return the questionId
		 */
		public String getQuestionId()
		{
			return questionId;
		}

		/**
		 * @param questionId the questionId to set
		 */
		public void setQuestionId(String questionId)
		{
			this.questionId = questionId;
		}

		/**
		 * @return the sequential
		 */
		public boolean isSequential()
		{
			return sequential;
		}
	}

	/**
	 * Count of entries at the front of the list not yet used this round; -1 only when there are no
	 * entries.
	 */
	private int    remaining       = -1;
	private Random random          = new Random();
	private UniqueIdDao questionStore;
	private ResourceDao exerciseStore;
	private QuestionNavigator currentExercise;

	private ArrayList<Entry> entries = new ArrayList<Entry>();

	/**
	 * Creates a new {@link QuestionPicker} for the given category constraints.
	 *
	 * @param context
	 */
	public QuestionPicker(Context context, List<Question> exerciseCriterias)
	{
		questionStore = new UniqueIdDao(context);
		exerciseStore = new ResourceDao(context);
		for (Question exerciseCriteria : exerciseCriterias)
		{
			Item selection = new Item();
			selection.setCaption(exerciseCriteria.getImage());

			List<Item> chapterCriterias = questionStore.listByExample(selection);
			// A sequential criterion becomes one entry built from its first item, any other
			// criterion gets one entry per matching item, and a criterion with no items adds
			// nothing.
			if (exerciseCriteria.getType() == Question.QuestionType.SEQUENTIAL && chapterCriterias.size() > 0)
			{
				addEntry(exerciseCriteria, chapterCriterias.get(0), true);
			}
			else
			{
				for (Item chapterCriteria : chapterCriterias)
				{
					addEntry(exerciseCriteria, chapterCriteria, false);
				}
			}
		}

		remaining = entries.size() > 0 ? entries.size() : -1;

	}

	private Entry moveEntryToEnd(int idx)
	{
		// Used entries gather at the tail, so every index below remaining is an unused entry.
		Entry entry = entries.get(idx);
		entries.remove(idx);
		entries.add(entry);
		return entry;
	}

	private void addEntry(Question exerciseCriteria, Item chapterCriteria, boolean sequential)
	{
		Entry entry = new Entry();
		entry.setChapterId(exerciseCriteria.getImage());
		entry.setQuestionId(chapterCriteria.getTip());
		entry.setSequential(sequential);
		entries.add(entry);
	}

	/**
	 * Drops the current exercise so that the next call picks a new entry.
	 */
	public void resetCurrent()
	{
		currentExercise = null;
	}

	/**
	 * Releases all held references.
	 */
	public void release()
	{
		// Every field next() relies on becomes null, so the picker cannot be used after this.
		questionStore = null;
		exerciseStore = null;
		currentExercise = null;
		entries.clear();
		entries = null;
		random = null;
	}

	/**
	 * Go to the next question.
	 *
	 * @return the navigator positioned on the next question
	 */
	public QuestionNavigator next()
			throws IllegalAccessException
	{
		if (remaining == -1)
		{
			throw new IllegalAccessException("Chapter does not have questions");
		}
		else if (currentExercise != null && currentExercise.hasNext())
		{
			// While the current navigator still has questions, it is advanced instead of a new
			// entry being picked.
			currentExercise.next();
			return currentExercise;
		}
		Entry entry;
		switch (remaining)
		{
			case 0:
				// reset overall
				remaining = entries.size();
				// New round: every entry is eligible again, including the one just used, so it can
				// come up twice in a row.
				entry = moveEntryToEnd(random.nextInt(remaining));
				break;

			case 1:
				entry = moveEntryToEnd(0);
				break;

			default:
				// Example: with A,B,C, remaining 3 and a draw of 1, the list becomes A,C,B and
				// remaining becomes 2; a draw of 0 then gives C,B,A, and case 1 gives B,A,C.
				entry = moveEntryToEnd(random.nextInt(remaining));
		}

		// Decremented before the lookups, so an entry whose lookup throws still counts as used.
		remaining--;

		currentExercise = new QuestionNavigator();
		Question search = new Question();
		search.setImage(entry.getChapterId());
		currentExercise.setCategory(exerciseStore.getByExample(search));
		Item selection = new Item();
		// Sequential entries load every item captioned with the chapter; other entries load the
		// single item whose tip matches.
		if (entry.isSequential())
		{
			selection.setCaption(entry.getChapterId());
			currentExercise.setQuestions(questionStore.listByExample(selection));
		}
		else
		{
			selection.setTip(entry.getQuestionId());
			currentExercise.setQuestion(questionStore.getByExample(selection));
		}

		if (currentExercise.getCategory() == null)
		{
			throw new IllegalAccessException("Can't find the exercice, OMG");
		}
		else if (currentExercise.getQuestion() == null)
		{
			throw new IllegalAccessException("Can't find the question, OMG");
		}
		return currentExercise;
	}
}
