/*
 * Applies synced note data to the local greenDAO database and removes the on-device data tied to
 * deleted notes. Inserts and updates share one routine that builds a Note from the JSON and writes
 * it with insert-or-replace, delegating content parsing to the note's content object with this
 * helper passed in. Deletion looks each note up by id and dispatches on its stored content type to
 * clear the dependent rows, files or folders before removing the note row itself. markNewNotes
 * rewrites the is_new flags from the news data, and a counter records how many notes went through
 * the insert path.
 */
package com.garlenor.threeclicks.sync;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.daogenerator.model.Answer;
import com.garlenor.threeclicks.daogenerator.model.AnswerDao;
import com.garlenor.threeclicks.daogenerator.model.Choice_question_answer;
import com.garlenor.threeclicks.daogenerator.model.Choice_question_answerDao;
import com.garlenor.threeclicks.daogenerator.model.Files_list_element;
import com.garlenor.threeclicks.daogenerator.model.Files_list_elementDao;
import com.garlenor.threeclicks.daogenerator.model.List_element_field;
import com.garlenor.threeclicks.daogenerator.model.List_element_fieldDao;
import com.garlenor.threeclicks.daogenerator.model.Live_search_list_element;
import com.garlenor.threeclicks.daogenerator.model.Live_search_list_elementDao;
import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.daogenerator.model.NoteDao;
import com.garlenor.threeclicks.daogenerator.model.Question;
import com.garlenor.threeclicks.daogenerator.model.QuestionDao;
import com.garlenor.threeclicks.daogenerator.model.Search_root;
import com.garlenor.threeclicks.daogenerator.model.Search_rootDao;
import com.garlenor.threeclicks.daogenerator.model.Survey_answer;
import com.garlenor.threeclicks.daogenerator.model.Survey_answerDao;
import com.garlenor.threeclicks.jackson.response.ContentJson;
import com.garlenor.threeclicks.jackson.response.NewsJson;
import com.garlenor.threeclicks.jackson.response.NoteJson;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncHelper {

    private static final String TAG = SyncHelper.class.getName();
    /**
     * Counts only notes passed through insertNotesToLocalDb, not updates; it never resets for the
     * helper's lifetime.
     */
    private AtomicInteger mInsertedNotesCounter;
    private Context mContext;

    public SyncHelper(Context context) {
        mContext = context;
        mInsertedNotesCounter = new AtomicInteger();
        mInsertedNotesCounter.set(0);
    }

    /**
     * Each note is written separately, and the counter is incremented once per list entry after
     * its write returns.
     */
    public void insertNotesToLocalDb(List<NoteJson> notesToInsert) {
        for (NoteJson noteJson: notesToInsert) {
            insertNoteToLocalDb(noteJson);
            mInsertedNotesCounter.incrementAndGet();
        }
    }

    public void updateNotesInLocalDb(List<NoteJson> notesToUpdate) {
        for (NoteJson noteJson: notesToUpdate) {
            // Since Note records are identified by unique id and insertOrReplace method is
            // used for insertion, so this way note update will be performed
            insertNoteToLocalDb(noteJson);
        }
    }

    public void deleteNotesFromLocalDb(List<NoteJson> notesToDelete) {
        for (NoteJson noteJson: notesToDelete) {
            // Only the id of the JSON entry is used; the content type comes from the stored row,
            // since the delete payload may not carry content.
            long noteId = noteJson.getId();
            Log.d(TAG, "Note to delete - id: " + noteId);
            NoteDao noteDao = ThreeClicksApp.getDaoSession().getNoteDao();
            // At most the first matching row is processed because ids are the key.
            List<Note> matchingNotes = noteDao.queryBuilder().where(NoteDao.Properties.Id.eq(noteId)).list();
            if (matchingNotes.size() > 0) {
                Note noteToDelete = matchingNotes.get(0);
                String contentType = noteToDelete.getContent_type();
                // Dispatch on the stored content type; a type matching none of these branches has
                // no extra cleanup, and only the note row is deleted.
                if ("image".equals(contentType)) {
                    deleteImage(mContext, noteToDelete.getPhoto_uri());
                } else if ("calculator".equals(contentType)) {
                    deleteCalcQuestionsAndAnswers(noteId);
                } else if ("survey".equals(contentType)) {
                    deleteSurveyAnswers(noteId);
                } else if ("video".equals(contentType)) {
                    deleteVideo(noteId);
                } else if ("search".equals(contentType)) {
                    deleteSearchRoots(noteId);
                } else if ("page".equals(contentType)) {
                    deleteUnpackedZipContent(mContext, noteId);
                } else if ("live_search".equals(contentType)){
                    deleteLiveSearchListElements(noteId);
                } else if ("files".equals(contentType)){
                    deleteFilesListElements(mContext, noteId);
                }

                // Dependent data is removed first, while the note row and its fields are still at
                // hand.
                noteDao.delete(noteToDelete);
                Log.d(TAG, "Note deleted - id: " + noteId);
            } else {
                // A missing note is logged and skipped; the loop goes on with the remaining
                // entries.
                Log.d(TAG, "It's suspicious that note, which should be deleted, hasn't been found in db");
            }

        }
    }

    public void markNewNotes(NewsJson news) {
        // With null news every existing is_new flag is left untouched.
        if (null != news) {
            // clear the is_new flag on all previously new notes
            NoteDao noteDao = ThreeClicksApp.getDaoSession().getNoteDao();
            // All flags are cleared first, so after this method only the ids in the current news
            // are marked new.
            List<Note> isNewNotes = noteDao.queryBuilder().where(NoteDao.Properties.Is_new.eq(true)).list();
            for (Note note: isNewNotes) {
                note.setIs_new(false);
                noteDao.update(note);
            }

            // Set new flag for notes, which have appeared during sync
            List<Long> newNotesList = news.getNote_ids();
            for (long newNoteId: newNotesList) {
                Note newNote =
                    noteDao.queryBuilder().where(NoteDao.Properties.Id.eq(newNoteId)).unique();
                // Ids listed in news but absent locally are silently skipped.
                if (null != newNote) {
                    newNote.setIs_new(true);
                    noteDao.update(newNote);
                }
            }
        }
    }

    public int getInsertedNotesCounter() {
        return mInsertedNotesCounter.get();
    }



    // Insert notes to local db
    private void insertNoteToLocalDb(NoteJson noteJson) {
        // A new entity is built from scratch, so any column not set here is left at its default in
        // the replaced row.
        Note note = new Note();
        long noteId = noteJson.getId();
        note.setId(noteId);
        note.setType(noteJson.getType());
        note.setTitle(noteJson.getTitle());
        note.setTitle_hidden(noteJson.getTitle_hidden());
        note.setAuthor(noteJson.getAuthor());
        note.setPosition(noteJson.getPosition());
        note.setCertified_by(noteJson.getCertified_by());

        // Add note content
        ContentJson noteContentJson = noteJson.getContent();
        if (noteContentJson != null) {
            // Content type is set only when content exists; the content object then fills its own
            // fields and may call back into this helper using the note id.
            note.setContent_type(noteContentJson.getType());
            noteContentJson.parseNoteContent(mContext, this, note, noteId);
        }

        note.setVisibility(noteJson.getVisibility());
        note.setCreated_at(noteJson.getCreated_at());
        note.setUpdated_at(noteJson.getUpdated_at());
        note.setParent_id(noteJson.getParent_id());
        note.setRoot_id(noteJson.getRoot_id());

        String tags = "";
        // Tags are joined with a trailing separator, e.g. ["a", "b"] becomes "a;b;" and an empty
        // list becomes "".
        for (String tag: noteJson.getTags()) {
            tags += tag + ";";
        }
        note.setTags(tags);

        NoteDao noteDao = ThreeClicksApp.getDaoSession().getNoteDao();
        // Insert-or-replace keyed on the id is what lets updateNotesInLocalDb reuse this method.
        noteDao.insertOrReplaceInTx(note);
        Log.d(TAG, "New note inserted, id: " + note.getId() + ", Parent id: " + note.getParent_id());
    }


    public void deleteUnpackedZipContent(Context context, long noteId) {
        // Unpacked page content lives in a folder named after the note id directly under the app's
        // internal files directory.
        File unpackedZipContentDir = new File(context.getFilesDir(), String.valueOf(noteId));
        ThreeClicksHelper.deleteFilesRecursively(unpackedZipContentDir, false);
    }

    public void deleteImage(Context context, String name) {
        // deleteFile removes a file by name from the app's private files directory and returns
        // false when nothing was deleted; either way the result is only logged.
        if (context.deleteFile(name)) {
            Log.d(TAG, "Image deleted");
        } else {
            Log.d(TAG, "Image did not deleted");
        }
    }

    public void deleteVideo(long id) {
        // The folder path is the external storage root followed by two string resources,
        // concatenated without added separators.
        String path = Environment.getExternalStorageDirectory() +
                mContext.getResources().getString(R.string.three_clicks_folder) +
                mContext.getResources().getString(R.string.media_folder);
        // The video file name is the note id plus ".mp4", e.g. id 42 gives "42.mp4".
        ThreeClicksHelper.fileDeleter(path, id + ".mp4");
    }

    public void deleteSurveyAnswers(long noteId) {
        Survey_answerDao surveyAnswerDao = ThreeClicksApp.getDaoSession().getSurvey_answerDao();
        // Each survey answer row for the note is fetched and deleted one at a time.
        List<Survey_answer> entities = surveyAnswerDao.queryBuilder().where(Survey_answerDao.Properties.Note_id.eq(noteId)).list();
        for (Survey_answer surveyAnswer: entities) {
            surveyAnswerDao.delete(surveyAnswer);
        }
    }

    public void deleteSearchRoots(long noteId) {
        Search_rootDao searchRootDao = ThreeClicksApp.getDaoSession().getSearch_rootDao();
        List<Search_root> entities = searchRootDao.queryBuilder().where(Search_rootDao.Properties.Note_id.eq(noteId)).list();
        for (Search_root searchRoot: entities) {
            searchRootDao.delete(searchRoot);
        }
    }

    public void deleteFilesListElements(Context context, long noteId) {
        Files_list_elementDao filesListElementDao = ThreeClicksApp.getDaoSession().getFiles_list_elementDao();
        // Database rows are removed first, then the note's folder under files_list/<noteId> in
        // internal storage.
        List<Files_list_element> entities = filesListElementDao.queryBuilder().where(Files_list_elementDao.Properties.Note_id.eq(noteId)).list();
        for (Files_list_element filesListElement: entities) {
            filesListElementDao.delete(filesListElement);
        }

        File parentDir = new File(context.getFilesDir(), "files_list");
        File notesFilesDir = new File(parentDir, String.valueOf(noteId));
        ThreeClicksHelper.deleteFilesRecursively(notesFilesDir, false);
    }

    public void deleteLiveSearchListElements(long noteId) {
        Live_search_list_elementDao liveSearchListElementDao =
                ThreeClicksApp.getDaoSession().getLive_search_list_elementDao();
        List_element_fieldDao listElementFieldDao =
                ThreeClicksApp.getDaoSession().getList_element_fieldDao();

        List<Live_search_list_element> liveSearchListElementList =
                liveSearchListElementDao.queryBuilder().where(Live_search_list_elementDao.Properties.Note_id.eq(noteId)).list();

        // Field rows are found through the ids of the list elements, so they are collected while
        // the element list is still loaded.
        List<List_element_field> fieldsToDelete = new ArrayList<>();
        for (Live_search_list_element liveSearchListElement: liveSearchListElementList) {
            long listElementId = liveSearchListElement.getId();
            List<List_element_field> fields =
                    listElementFieldDao.queryBuilder().where(List_element_fieldDao.Properties.List_element_id.eq(listElementId)).list();
            fieldsToDelete.addAll(fields);
        }
        // Use batch operations while mass deleting
        listElementFieldDao.deleteInTx(fieldsToDelete);

        liveSearchListElementDao.deleteInTx(liveSearchListElementList);
    }

    public void deleteCalcQuestionsAndAnswers(long noteId) {
        QuestionDao questionDao = ThreeClicksApp.getDaoSession().getQuestionDao();
        // Calculator notes own rows in three tables, all keyed by note id and each deleted row by
        // row.
        List<Question> questions = questionDao.queryBuilder().where(QuestionDao.Properties.Note_id.eq(noteId)).list();
        for (Question question: questions) {
            questionDao.delete(question);
        }

        AnswerDao answerDao = ThreeClicksApp.getDaoSession().getAnswerDao();
        List<Answer> answers = answerDao.queryBuilder().where(AnswerDao.Properties.Note_id.eq(noteId)).list();
        for (Answer answer: answers) {
            answerDao.delete(answer);
        }

        Choice_question_answerDao choiceQuestionAnswerDao = ThreeClicksApp.getDaoSession().getChoice_question_answerDao();
        List<Choice_question_answer> choiceAnswers = choiceQuestionAnswerDao.queryBuilder().where(Choice_question_answerDao.Properties.Note_id.eq(noteId)).list();
        for (Choice_question_answer choice_question_answer: choiceAnswers) {
            choiceQuestionAnswerDao.delete(choice_question_answer);
        }
    }

}
