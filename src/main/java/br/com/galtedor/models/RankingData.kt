/*
 * Groups ranking headers, records and the user's own record, which Gson reads from my_record.
 */
package br.com.galtedor.models

import com.google.gson.annotations.SerializedName

class RankingData(
    var headers: List<String>?,
    var records: List<Ranking>?,
    @SerializedName("my_record")
    var userRecord: Ranking?
)
