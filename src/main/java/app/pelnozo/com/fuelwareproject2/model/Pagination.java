/*
 * Gson-mapped page metadata: the JSON key count fills offset, which defaults to 30, and
 * current_page and total_pages fill the paging fields.
 */
package app.pelnozo.com.fuelwareproject2.model;

import com.google.gson.annotations.SerializedName;

public class Pagination {
    @SerializedName("count")
    long offset =30;
    @SerializedName("current_page")
    public long currentPage = 0;
    public long total = 0;
    @SerializedName("total_pages")
    public long totalPages = 0;


}
