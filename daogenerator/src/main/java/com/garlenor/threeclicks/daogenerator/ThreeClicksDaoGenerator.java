/*
 * Defines the app's greenDAO schema of ten entities in code and writes the generated entity and
 * DAO classes to a source folder. main takes the output root from its first argument, or "out" in
 * the working directory when none is given. Each entity gets an id property and then its columns,
 * in the order they will appear in the generated classes. Links between entities, such as note_id,
 * parent_id and root_id, are plain long columns, not declared relations. Any join or cascade is
 * therefore done by the code that uses the generated DAOs. The whole schema is generated in one
 * call at the end.
 */
package com.garlenor.threeclicks.daogenerator;

import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Schema;

/**
 * The greenDAO 2.1.0 schema of the app's database (package daogenerator.model).
 * Run at generate-sources by maven-antrun-plugin; arg 0 = the output source root.
 */
public class ThreeClicksDaoGenerator {

    // DevOpenHelper drops and recreates all tables when this changes; ThreeClicksApp then re-syncs.
    private static final int SCHEMA_VERSION = 1;

    public static void main(String[] args) throws Exception {
        String outDir = args.length > 0 ? args[0] : "out";
        // The package named here is the one the generated Note, NoteDao and other classes land in,
        // and that the app imports as daogenerator.model.
        Schema schema = new Schema(SCHEMA_VERSION, "com.garlenor.threeclicks.daogenerator.model");

        // ---- NOTE ------------------------------------------------------------------------------
        Entity note = schema.addEntity("Note");
        note.addIdProperty();                                   // Long id, column _id (id set from server)
        // The library screen picks its notepads as the notes whose type is "root".
        note.addStringProperty("type");
        note.addStringProperty("title");
        // addBooleanProperty gives a nullable Boolean in the entity, so readers must treat null as
        // false, as the library's news dialog does.
        note.addBooleanProperty("title_hidden");
        note.addStringProperty("author");
        // The library sorts notepads by this value in ascending order.
        note.addIntProperty("position");
        note.addStringProperty("certified_by");
        note.addIntProperty("visibility");
        // The timestamps are kept as strings, so any ordering by them in SQL is lexical, not by
        // time.
        note.addStringProperty("created_at");
        note.addStringProperty("updated_at");
        // parent_id and root_id are plain longs; MainActivity receives a root_id that is the
        // note's own id when the note is a notepad.
        note.addLongProperty("parent_id");
        note.addLongProperty("root_id");
        note.addStringProperty("tags");
        // The values handled by the library are "text", "image", "audio", "video", "survey" and
        // "live_search".
        note.addStringProperty("content_type");
        note.addStringProperty("content_value");
        note.addStringProperty("photo_uri");
        note.addStringProperty("photo_link");
        note.addStringProperty("video_thumbnail");
        note.addStringProperty("video_thumbnail_remote_url");
        note.addStringProperty("audio_uri");
        // This is a nullable Long; the library passes 0 when it is unset.
        note.addLongProperty("download_id");
        note.addStringProperty("header");
        note.addStringProperty("footer");
        note.addStringProperty("result_formula");
        note.addStringProperty("question");
        note.addStringProperty("question_type");
        note.addStringProperty("question_summary");
        note.addIntProperty("question_answer");
        note.addStringProperty("search_placeholder");
        note.addStringProperty("search_result_text");
        note.addIntProperty("splashscreen_open_interval");
        note.addIntProperty("splashscreen_time_interval");
        note.addStringProperty("splashscreen_time_interval_type");
        // The active range is stored as longs, unlike the string created_at and updated_at.
        note.addLongProperty("splashscreen_active_from");
        note.addLongProperty("splashscreen_active_to");
        note.addIntProperty("splashscreen_open_counter");
        note.addIntProperty("splashscreen_time_interval_open_counter");
        note.addLongProperty("splashscreen_time_interval_timestamp");
        // The library lists new notes and favourites with eq(true), so a row where either flag is
        // null appears in neither list.
        note.addBooleanProperty("is_new");
        note.addBooleanProperty("is_favourite");

        // ---- QUESTION (calculator questions) ----------------------------------------------------
        Entity question = schema.addEntity("Question");
        question.addIdProperty();
        question.addLongProperty("question_id");
        question.addStringProperty("type");
        question.addStringProperty("text");
        // Points and the min and max bounds are doubles, so a question can carry fractional
        // scores.
        question.addDoubleProperty("points");
        question.addStringProperty("formula");
        question.addDoubleProperty("min_value");
        question.addDoubleProperty("max_value");
        question.addLongProperty("note_id");

        // ---- ANSWER (calculator result ranges) --------------------------------------------------
        Entity answer = schema.addEntity("Answer");
        answer.addIdProperty();
        answer.addStringProperty("text");
        // min and max give the result range that selects this answer.
        answer.addDoubleProperty("min");
        answer.addDoubleProperty("max");
        answer.addStringProperty("color");
        answer.addLongProperty("note_id");

        // ---- CHOICE_QUESTION_ANSWER ---------------------------------------------------------------
        Entity choiceQuestionAnswer = schema.addEntity("Choice_question_answer");
        choiceQuestionAnswer.addIdProperty();
        choiceQuestionAnswer.addStringProperty("text");
        choiceQuestionAnswer.addDoubleProperty("points");
        choiceQuestionAnswer.addLongProperty("question_id");
        choiceQuestionAnswer.addLongProperty("note_id");

        // ---- SURVEY_ANSWER ----------------------------------------------------------------------
        Entity surveyAnswer = schema.addEntity("Survey_answer");
        surveyAnswer.addIdProperty();
        // answer_id is an int, while the other id columns in this schema are longs.
        surveyAnswer.addIntProperty("answer_id");
        surveyAnswer.addStringProperty("text");
        surveyAnswer.addIntProperty("result");
        surveyAnswer.addLongProperty("note_id");

        // ---- SEARCH_ROOT ------------------------------------------------------------------------
        Entity searchRoot = schema.addEntity("Search_root");
        searchRoot.addIdProperty();
        searchRoot.addLongProperty("search_root_id");
        searchRoot.addLongProperty("note_id");

        // ---- LIVE_SEARCH_LIST_ELEMENT -----------------------------------------------------------
        // Property ORDER matters: LiveSearchListAdapter.DataToDisplay calls super(id, name, note_id).
        Entity liveSearchListElement = schema.addEntity("Live_search_list_element");
        liveSearchListElement.addIdProperty();
        liveSearchListElement.addStringProperty("name");        // raw SQL: j1.name
        liveSearchListElement.addLongProperty("note_id");

        // ---- LIST_ELEMENT_FIELD -----------------------------------------------------------------
        Entity listElementField = schema.addEntity("List_element_field");
        listElementField.addIdProperty();
        listElementField.addStringProperty("name");
        listElementField.addStringProperty("value");            // raw SQL: j2.value
        listElementField.addIntProperty("type");
        listElementField.addLongProperty("list_element_id");

        // ---- FILES_LIST_ELEMENT -----------------------------------------------------------------
        Entity filesListElement = schema.addEntity("Files_list_element");
        filesListElement.addIdProperty();
        filesListElement.addStringProperty("display_name");
        filesListElement.addStringProperty("file_name");
        filesListElement.addStringProperty("path");
        filesListElement.addLongProperty("note_id");
        filesListElement.addIntProperty("downloading_status");  // Consts.FileDownloadingStatus
        filesListElement.addStringProperty("hash");
        // The file size is a long, so sizes above the int range fit.
        filesListElement.addLongProperty("file_size");
        filesListElement.addLongProperty("position");

        // ---- EVENT (queued analytics events) ----------------------------------------------------
        Entity event = schema.addEntity("Event");
        event.addIdProperty();
        event.addStringProperty("data");                        // JSON string of EventJson

        // Any failure to write the sources comes out of main as an exception, which stops the
        // build step.
        new DaoGenerator().generateAll(schema, outDir);
    }
}
