/*
 * Maps a subject id to drawable resource ids by matching the subject's name against string arrays
 * from resources. Position i of a string array selects position i of the matching drawable array.
 * getSubjectCover scans R.array.subjects in order and returns the cover at the first match, or the
 * last cover if none matches. getNodeIcon scans R.array.subjects_icon and returns the icon at the
 * first match, or 0.
 */
package edu.evbetra.subject.internal;

import android.content.Context;

import edu.evbetra.subject.R;
import edu.evbetra.subject.SubjectManager;
import edu.evbetra.subject.SubjectNode;

public class IconRepository {
    /**
     * Five entries, the last being the fallback; a match at index i of mSubjectFilters reads
     * coverIds[i], so R.array.subjects must not be longer than this array.
     */
    private final int[] mCoverIds;
    private final int[] mCoverIdWithIcons;
    private final int[] mSubjectIcons;
    private final String[] mSubjectFilters;
    private final String[] mSubjectIconString;
    private final SubjectManager subjectManager;

    public IconRepository(Context context, SubjectManager subjectManager) {
        this.mCoverIds = new int[]{R.drawable.math_cover, R.drawable.chinese_cover, R.drawable.english_cover, R.drawable.science_cover, R.drawable.lession_video_bkg};
        this.mCoverIdWithIcons = new int[]{R.drawable.math_cover_icon, R.drawable.chinese_cover_icon, R.drawable.english_cover_icon, R.drawable.science_cover_icon, R.drawable.lesson_video_bkg_icon};
        this.mSubjectIcons = new int[]{R.drawable.subject_icon_0, R.drawable.subject_icon_1, R.drawable.subject_icon_2, R.drawable.subject_icon_3, R.drawable.subject_icon_4, R.drawable.subject_icon_5, R.drawable.subject_icon_6, R.drawable.subject_icon_7, R.drawable.subject_icon_8};
        this.subjectManager = subjectManager;
        mSubjectFilters = context.getResources().getStringArray(R.array.subjects);
        mSubjectIconString = context.getResources().getStringArray(R.array.subjects_icon);

    }

    private int getCoverInternal(long id, int[] coverIds) {
        String subjectName = subjectManager.getSubjectName(id);
        for (int i = 0;i < mSubjectFilters.length;i++){
            // The first match wins, so order in the resource array matters: a name containing
            // entries 1 and 3 gets cover 1.
            if(subjectName.contains(mSubjectFilters[i])){
                return coverIds[i];
            }
        }

        // No filter matched: the last entry of whichever array was passed is returned.
        return coverIds[coverIds.length - 1];
    }

    public int getNodeIcon(long id) {
        int result = 0;
        SubjectNode subjectNode = subjectManager.getSubjectNode(id);
        if(subjectNode == null){
            // An uncached id yields 0, not a resource id; the same happens when no entry of
            // R.array.subjects_icon is in the name.
            return result;
        }
        // Nine icons are defined; a match at index i reads mSubjectIcons[i], so
        // R.array.subjects_icon must have at most nine entries.
        for (int i = 0; i < mSubjectIconString.length; i++) {
            if (subjectNode.getName().contains(mSubjectIconString[i])) {
                result = mSubjectIcons[i];
                break;
            }
        }
        return result;
    }

    public int getSubjectCover(long id, boolean showTitle) {
        return getCoverInternal(id, showTitle ? mCoverIdWithIcons:mCoverIds);
    }
}
