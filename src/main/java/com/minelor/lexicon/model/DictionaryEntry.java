package com.minelor.lexicon.model;

/**
 * Plain holder for one dictionary word. Every field may be null, and merge treats null as "not
 * set".
 */
public class DictionaryEntry {

    private String word;
    private String pinyin;
    private String meaning;
    private String example;
    private String notes;

    public DictionaryEntry() {
    }

    public DictionaryEntry(String word, String pinyin, String meaning,
                           String example, String notes) {
        this.word = word;
        this.pinyin = pinyin;
        this.meaning = meaning;
        this.example = example;
        this.notes = notes;
    }

    public String getWord() {
        return word;
    }

    /**
     * Merge the fields of {@code entry} into this object. Fields that are not
     * already set on this object are copied from the source object. The notes
     * of {@code entry} are appended to the notes of this object.
     *
     * @param entry the entry whose fields are merged into this one
     */
    public void merge(DictionaryEntry entry) {
        // entry must be non-null. Values already set here are kept; only null fields take the
        // source's value.
        if (word == null && entry.getWord() != null)
            word = entry.getWord();

        if (pinyin == null && entry.getPinyin() != null)
            pinyin = entry.getPinyin();

        if (meaning == null && entry.getMeaning() != null)
            meaning = entry.getMeaning();

        if (example == null && entry.getExample() != null)
            example = entry.getExample();

        // Notes are joined with no separator, so "a" merged with "b" gives "ab". Merging the same
        // entry twice repeats its notes.
        if (entry.getNotes() != null) {
            // Append new notes to existing notes.
            if (notes == null)
                notes = entry.getNotes();
            else
                notes = notes + entry.getNotes();
        }
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getExample() {
        return example;
    }

    public String getNotes() {
        return notes;
    }

    public String getPinyin() {
        return pinyin;
    }
}
