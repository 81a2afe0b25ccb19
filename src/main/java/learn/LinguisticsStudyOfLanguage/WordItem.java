/*
 * Plain holder filled through setters; until they are called, the id is 0 and the word and
 * definition are null.
 */
package learn.LinguisticsStudyOfLanguage;

/**
 * One entry of the topic screen: its dictionary id, word and definition.
 */
public class WordItem
{
	private long id;
	private String word;
	private String definition;

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getWord()
	{
		return word;
	}

	public void setWord(String word)
	{
		this.word = word;
	}

	public String getDefinition()
	{
		return definition;
	}

	public void setDefinition(String definition)
	{
		this.definition = definition;
	}
}
