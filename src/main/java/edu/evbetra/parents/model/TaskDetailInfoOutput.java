/*
 * Response model for one task's detail that can also turn its raw questions into a PaperHomeWork.
 * convert asks reorderQuestions for the questions grouped by type: the groups are sorted by a
 * comparator taken from MainConstants.getParentInfo() for subject_id, and each group's questions
 * follow the order in which their ids first appear in questionlist. A group goes to parseChoice
 * when its key is "choice" and to parseOther otherwise; both re-bind raw map values to typed
 * results with a Gson round trip. The other fields and nested classes hold response data only.
 */
package edu.evbetra.parents.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;

import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.main.MainConstants;
import edu.evbetra.parents.utils.ParentsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskDetailInfoOutput implements Converter<PaperHomeWork>, Serializable {
    public String msg;
    public ResultVoice result;
    public int retcode;
    /**
     * Selects the type-ordering comparator in reorderQuestions.
     */
    public long subject_id;
    /**
     * deliver_time : 2016-02-01 07:08:14
     * resource_knowledge_desc :
     * sgttaglist_data : [{"ver_name":"华东师大版","gradeid":9,"id":2347,"textbookunitid":"","show_flag":0,"textbookid":103,"vol_name":"七年级上册","grade_name":"七年级","textbookverid":1,"subjectid":13,"textbookvolid":1,"sgttag_string":["代数式与方程(组)","一次方程(组)","一次方程(组)的应用","一次方程"]}]
     * student_correctratio : 30.0
     * correct_num : [1,0]
     * class_spendtime_avg : -1.0
     * student_spendtime : -1.0
     * student_last_correctratio : 20.0
     * finished : 2
     * tasktrackid : 701722
     * question_result : null
     * resource_name : 奥数雨量
     * start_time : 02-01 07:09
     * description :
     * finish_time : 02-01 07:09
     * class_correctratio_avg : 66.67
     */

    public TaskDetailInfo task_detail_info;
    /**
     * type : choice
     * 4 : {"sgttaglist":[],"name":"","tags":null,"requireprocess":[],"answer":["3","等于底数","&#913;B&#913;C"],"is_published":true,"teachervisible":false,"subjectid":26,"qtype":"","id":5,"result":null,"level":1,"type":1,"listenurl":null,"content":"(-2)+3的运算结果是()","explanation":""}
     */

    public Object questionlist;
    /**
     * video_text : 方程
     */

    public List<VideoInfo> videoobjlist;
    /**
     * couldview : 1
     * couldtry : 1
     */

    public Integer couldview;
    /**
     * Boxed Integer, so couldview and couldtry stay null until set, unlike the int fields that
     * default to 0.
     */
    public Integer couldtry;
    public int task_type;

    /**
     * Raw questions keyed by type, then by question id as a string; read here only by
     * reorderQuestions and getQuestions.
     */
    private HashMap<String,HashMap<String,Object>> questions;

    /**
     * Builds one Question with a single sub-question for each entry of a "choice" group; a null
     * map gives an empty list. The entry key is not read, because the id comes from the parsed
     * ChoiceResult.
     */
    @NonNull
    private ArrayList<Question> parseChoice(Map<String, Object> map) {
        ArrayList<Question> questions = new ArrayList<>();
        if (map != null) {
            Gson gson = new Gson();
            for (Map.Entry<String, Object> stringObjectEntry : map.entrySet()) {
                // Serializing the raw value and parsing it again lets Gson bind loosely typed map
                // data to the typed ChoiceResult.
                String json = gson.toJson(stringObjectEntry.getValue());
                ChoiceResult choiceResult = gson.fromJson(json, ChoiceResult.class);
                Question question = new Question();
                question.id = choiceResult.id;
                question.type = "choice";
                List<Object> result = choiceResult.result;
                // question.level is read from the new Question, not from choiceResult, so the
                // sub-question gets Question's default level; qtype is fixed at 1, the title is
                // null and num is 0.
                SubQuestion subQuestion = createSubQuestion(question.type, 1, question.level, null, 0);
                if (question.mSubQuestions == null) {
                    question.mSubQuestions = new ArrayList<>(1);
                }
                question.mSubQuestions.add(subQuestion);
                // Entries whose result has fewer than three items, such as unanswered ones, keep
                // tcr 0. The third item must be a non-null Boolean, or the cast throws.
                if (result != null && result.size() >= 3) {
                    Object o = result.get(2);
                    question.tcr = (boolean) o ? 1 : 0;
                }
                questions.add(question);
            }
        }
        return questions;
    }

    /**
     * Works like parseChoice for every other group, but each value becomes a full question through
     * createUniversalQuestion. Keys are ignored, and a null map gives an empty list.
     */
    private ArrayList<Question> parseOther(Map<String, Object> map) {
        ArrayList<Question> questions = new ArrayList<>();
        if (map != null) {
            Gson gson = new Gson();
            for (Object value : map.values()) {
                UniversalResult universalResult = gson.fromJson(gson.toJson(value), UniversalResult.class);
                Question question = createUniversalQuestion(universalResult);
                questions.add(question);
            }
        }
        return questions;
    }

    /**
     * Single place that picks the SubQuestion implementation; parseChoice and
     * createUniversalQuestion both go through it.
     */
    public static SubQuestion createSubQuestion(String type, int qtype,
                                                int level,String title,int num) {
        return new ChangeQuestion(type,qtype,level,title,num);
    }

    /**
     * Copies the top-level fields, then adds one sub-question per answer item, in answer order.
     * When answer is null, the question returns with no sub-question list set here. A null
     * subcontent in any item throws a NullPointerException.
     */
    public static Question createUniversalQuestion(UniversalResult universalResult) {
        Question question = new Question();
        question.content = universalResult.content;
        // Concatenation turns the int type into text, so type 6 becomes "6".
        question.type = universalResult.type + "";
        question.level = universalResult.level;
        question.subjectId = universalResult.subjectid;
        question.id = universalResult.id;
        question.explanation = universalResult.explanation;
        question.videourl = universalResult.videourl;
        List<SubAnswer> answer = universalResult.answer;
        if (answer == null) {
            return question;
        }
        question.mSubQuestions = new ArrayList<SubQuestion>(answer.size());
        for (int i = 0; i < answer.size(); i++) {
            SubAnswer subAnswer = answer.get(i);
            List<String> correct = subAnswer.subcontent.correct;
            // For qtype 1, each correct entry is parsed as a double and truncated, so "3.0"
            // becomes "3" and "2.7" becomes "2". The list is changed in place inside the
            // SubAnswer, and a non-numeric entry throws NumberFormatException.
            if (subAnswer.qtype == 1 && !ParentsUtils.isCollectionEmpty(correct)) {
                for (int j = 0; j < correct.size(); j++) {
                    correct.set(j,Double.valueOf(correct.get(j)).intValue()+"");
                }
            }
            // Each sub-question takes the parent's type string and level but its own qtype, title
            // and num.
            SubQuestion subQuestion = createSubQuestion(question.type,
                    subAnswer.qtype, question.level,subAnswer.subcontent.title,subAnswer.num);
            question.mSubQuestions.add(subQuestion);
        }
        return question;
    }

    /**
     * Ignores args. Groups are visited in the TreeMap's comparator order and their questions are
     * appended in turn, so the PaperHomeWork list runs group by group; a group with no matching
     * ids adds nothing.
     */
    @Override
    public PaperHomeWork convert(Object... args) {
        ArrayList<Question> questions = new ArrayList<>();
        Map<String, ? extends Map> orderedMap = reorderQuestions();
        for (Map.Entry<String,? extends Map> map : orderedMap.entrySet()) {
            // TextUtils.equals is null-safe; any key other than "choice" goes to parseOther.
            if(TextUtils.equals(map.getKey(),"choice")){//选择题
                ArrayList<Question> parse = parseChoice((Map<String, Object>) map.getValue());
                questions.addAll(parse);
            } else {
                ArrayList<Question> parse = parseOther((Map<String,Object>) map.getValue());
                questions.addAll(parse);
            }

        }
        PaperHomeWork paperHomeWork = new PaperHomeWork();
        paperHomeWork.setQuestions(questions);
        return paperHomeWork;
    }

    /**
     * Collects every integer id in questionlist, in order of appearance, by serializing it with
     * Gson and scanning the JSON text. Ids at any depth match and duplicates stay; a null
     * questionlist serializes to "null" and yields an empty list.
     */
    @NonNull
    public List<String> getOrder() {
        List<String> order = new ArrayList<>();
        String json = new Gson().toJson(questionlist);
        // Matches "id": followed directly by digits, the compact form Gson writes. A value written
        // as 5.0 still yields "5" because the match stops at the dot, while quoted or negative ids
        // do not match.
        Pattern pattern = Pattern.compile("\"id\":(\\d+)");
        Matcher matcher = pattern.matcher(json);
        while (matcher.find()) {
            String group = matcher.group(1);
            order.add(group);
        }
        return order;
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String,HashMap<String, Object>> getQuestions() {
        return questions;
    }

    /**
     * Returns the question groups sorted by type, with each group ordered by questionlist. Ids in
     * questionlist that a group lacks are skipped, and a group's questions that never appear in
     * questionlist are dropped. Example: if questionlist yields ids 7, 5, 9 and the "choice" group
     * holds 5 and 7, that group comes back as 7 then 5.
     */
    @NonNull
    public Map<String, ? extends Map> reorderQuestions() {
        QuestionType questionType = MainConstants.getParentInfo().question_type;
        // The comparator ranks no two type ids equal, so each group keeps its own key.
        TreeMap<String,LinkedHashMap<String,Object>> orderedQuestions = new TreeMap<>(questionType.getComparator(subject_id));

        List<String> order = new ArrayList<>();
        // With no questions the TreeMap stays empty, and convert yields an empty question list.
        if (questions != null){
            // Same id scan as getOrder, done inline.
            String json = new Gson().toJson(questionlist);
            Pattern p = Pattern.compile("\"id\":(\\d+)");
            Matcher m = p.matcher(json);
            while (m.find()){
                String group = m.group(1);
                order.add(group);
            }
            Set<Map.Entry<String,HashMap<String, Object>>> entrySet = this.questions.entrySet();

            for (Map.Entry<String,HashMap<String, Object>> typeObjectMap: entrySet){
                String key = typeObjectMap.getKey();
                HashMap<String, Object> value = typeObjectMap.getValue();
                LinkedHashMap<String, Object> orderedTypeObjectMap = new LinkedHashMap<>();
                // Walking order rather than the group keeps questionlist order; a repeated id is
                // put again, but LinkedHashMap keeps its first position.
                for (String questionId:order){
                    if (value.containsKey(questionId)){
                        orderedTypeObjectMap.put(questionId,value.get(questionId));
                    }
                }
                // Groups with no matching ids are still added, as empty maps.
                orderedQuestions.put(key, orderedTypeObjectMap);
            }
        }
        return orderedQuestions;
    }

    /**
     * Wraps one ResultBean under the key result.
     */
    public static class Result implements Serializable {
        public ResultBean result;
    }


    public static class SgttaglistDataBean implements Serializable {
        /**
         * ver_name : 华东师大版
         * gradeid : 9
         * id : 2347
         * textbookunitid :
         * show_flag : 0
         * textbookid : 103
         * vol_name : 七年级上册
         * grade_name : 七年级
         * textbookverid : 1
         * subjectid : 13
         * textbookvolid : 1
         * sgttag_string : ["代数式与方程(组)","一次方程(组)","一次方程(组)的应用","一次方程"]
         */
        public int gradeid;
        public long subjectid;
        public int textbookverid;
        public String textbookunitid;
        public String grade_name;
        public String ver_name;
        public int textbookvolid;
        public String vol_name;
        public int textbookid;
        public int id;
        public int show_flag;
        public List<String> sgttag_string;

    }

    /**
     * voice_list is a list of lists; each inner item carries a url and an int time.
     */
    public static class ResultVoice implements Serializable{
        public String result_from;
        public List<List<VoiceItem>> voice_list;
    }

    public static class WeakPoint implements Serializable {
        public String id;
        public int count;
        public String name;
    }

    public static class SentenceSummary implements  Serializable {
        public String sentence;
        public String english;
        public String size;
        public String voice;
        public String child_voice;
        public boolean selected;
        public boolean showChinese;
    }

    public static class VoiceItem implements Serializable{
        public int time;
        public String url;
    }

    public static class TaskDetailInfo implements Serializable {
        /**
         * deliver_time : 2016-02-01 07:08:14
         * resource_knowledge_desc :
         * sgttaglist_data : [{"ver_name":"华东师大版","gradeid":9,"id":2347,"textbookunitid":"","show_flag":0,"textbookid":103,"vol_name":"七年级上册","grade_name":"七年级","textbookverid":1,"subjectid":13,"textbookvolid":1,"sgttag_string":["代数式与方程(组)","一次方程(组)","一次方程(组)的应用","一次方程"]}]
         * student_correctratio : 30.0
         * correct_num : [1,0]
         * class_spendtime_avg : -1.0
         * student_spendtime : -1.0
         * student_last_correctratio : 20.0
         * finished : 2
         * tasktrackid : 701722
         * question_result : null
         * resource_name : 奥数雨量
         * start_time : 02-01 07:09
         * description :
         * finish_time : 02-01 07:09
         * class_correctratio_avg : 66.67
         */
        public int deliver_ut;
        public int correct_num;
        /**
         * The sample carries -1.0 here and in student_spendtime, so these values can be negative.
         */
        public double class_spendtime_avg;
        public String resource_knowledge_desc;
        public double student_correctratio;
        public double student_last_correctratio;
        public String resource_name;
        public String deliver_time;
        public String description;
        public String finish_time;
        public String start_time;
        public int tasktrackid;
        public double student_spendtime;

        public double suggestspendtime;
        public int total_error;

        public List<SgttaglistDataBean> sgttaglist_data;
        public double class_correctratio_avg;
        public int finished;
        public List<WeakPoint> currweakknowledgepoint;
        public List<BookText> booktext_list;
    }

    public static class BookText implements Serializable{
        public List<SentenceSummary>sentence_summary;
        public String summary;
        public String name;
        public String img;
    }

    public static class ResultBean implements Serializable {
        public int hassubjective;
        public int tc;
        public int id;
        public double tcr;
        /**
         * Left untyped as Object; samples show a list of id strings, so cast before use.
         */
        public Object wkps;
        public int time;
        public List<ResultsBean> results;

        public static class ResultsBean implements Serializable {
            public int tcs;
            public double c;
            /**
             * Raw ArrayLists, so element types are unchecked when read.
             */
            public ArrayList r;
            public ArrayList s;
            public ArrayList writeprocess;
        }
    }
}
