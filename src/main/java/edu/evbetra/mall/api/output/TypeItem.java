/*
 * Type entry parsed by Gson, with the JSON field "id" mapped to the integer typeId and exposed to
 * IdAndName callers as text.
 */
package edu.evbetra.mall.api.output;

import com.google.gson.annotations.SerializedName;

import edu.evbetra.student.module.main.entity.IdAndName;

import lombok.Data;

@Data
public class TypeItem implements IdAndName{
	@SerializedName("id")
	private int typeId;
	private String name;
    private int up_subject_id;
    private int is_book;

    /**
     * Turns the integer key into text, so a typeId of 7 gives "7".
     */
    @Override
    public String getId() {
        return String.valueOf(typeId);
    }
}
