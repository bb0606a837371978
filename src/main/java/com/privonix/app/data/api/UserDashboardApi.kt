/*
 * Declares Retrofit suspend calls for the user-facing backend, covering appointments, chat
 * messages, profile, payment balance, lawyers, documents, calendar events and guest booking. Every
 * call returns a Response wrapper, so callers must check the HTTP status before reading the body.
 * Authenticated calls take the full Authorization header value from the caller. The list calls
 * page with skip and limit. userDashboardBaseUrl supplies the base address that these relative
 * paths are resolved against.
 */
package com.privonix.app.data.api

import com.privonix.app.BuildConfig
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** User dashboard API - user-side endpoints (appointments, profile, etc.). */
interface UserDashboardApi {

    /**
     * The date_from and date_to filters are left out of the URL when null, so the range is then
     * open. With the defaults, skip 0 and limit 50 return the first 50 items.
     */
    @GET("appointments")
    suspend fun getAppointments(
        @Header("Authorization") bearer: String,
        @Query("date_from") dateFrom: String? = null,
        @Query("date_to") dateTo: String? = null,
        @Query("skip") skip: Int = 0,
        @Query("limit") limit: Int = 50
    ): Response<List<AppointmentResponse>>

    /**
     * Retrofit substitutes the id into the path segment, URL-encoding it.
     */
    @GET("appointments/{id}")
    suspend fun getAppointment(
        @Header("Authorization") bearer: String,
        @Path("id") appointmentId: String
    ): Response<AppointmentResponse>

    @POST("appointments")
    suspend fun createAppointment(
        @Header("Authorization") bearer: String,
        @Body body: AppointmentRequest
    ): Response<AppointmentResponse>

    /**
     * The body is typed as Unit, so only the status code tells whether the join request succeeded.
     */
    @POST("appointments/{id}/request-join")
    suspend fun requestJoin(
        @Header("Authorization") bearer: String,
        @Path("id") appointmentId: String
    ): Response<Unit>

    /**
     * The status comes back as an untyped map, so callers must cast its values themselves.
     */
    @GET("appointments/{id}/request-status")
    suspend fun getRequestStatus(
        @Header("Authorization") bearer: String,
        @Path("id") appointmentId: String
    ): Response<Map<String, Any>>

    @GET("appointments/{id}/meeting-token")
    suspend fun getMeetingToken(
        @Header("Authorization") bearer: String,
        @Path("id") appointmentId: String
    ): Response<MeetingTokenResponse>

    /**
     * The page size defaults to 100, twice the size used for appointments.
     */
    @GET("appointments/{id}/messages")
    suspend fun getMessages(
        @Header("Authorization") bearer: String,
        @Path("id") appointmentId: String,
        @Query("skip") skip: Int = 0,
        @Query("limit") limit: Int = 100
    ): Response<List<ChatMessageResponse>>

    @POST("appointments/{id}/messages")
    suspend fun postMessage(
        @Header("Authorization") bearer: String,
        @Path("id") appointmentId: String,
        @Body body: PostMessageBody
    ): Response<ChatMessageResponse>

    @GET("profile")
    suspend fun getProfile(
        @Header("Authorization") bearer: String
    ): Response<ProfileResponse>

    /**
     * The fields go as query parameters rather than a JSON body, and null ones are omitted, so
     * only the values passed are sent.
     */
    @PUT("profile")
    suspend fun updateProfile(
        @Header("Authorization") bearer: String,
        @Query("full_name") fullName: String? = null,
        @Query("phone") phone: String? = null,
        @Query("jurisdiction") jurisdiction: String? = null,
        @Query("language_preference") languagePreference: String? = null,
        @Query("timezone") timezone: String? = null
    ): Response<ProfileResponse>

    @GET("payment/balance")
    suspend fun getPaymentBalance(
        @Header("Authorization") bearer: String
    ): Response<PaymentBalanceResponse>

    /**
     * The bearer value is optional. When it is null, Retrofit omits the Authorization header, so
     * the list can be fetched without signing in.
     */
    @GET("lawyers/online")
    suspend fun getLawyersOnline(
        @Header("Authorization") bearer: String? = null,
        @Query("search") search: String? = null,
        @Query("specialization") specialization: String? = null,
        @Query("country_code") countryCode: String? = null,
        @Query("limit") limit: Int = 50
    ): Response<List<LawyerListItem>>

    @GET("lawyers/{id}")
    suspend fun getLawyer(
        @Header("Authorization") bearer: String? = null,
        @Path("id") lawyerId: String
    ): Response<LawyerListItem>

    /**
     * The case, search and type filters combine, and any filter left null is not sent.
     */
    @GET("documents")
    suspend fun getDocuments(
        @Header("Authorization") bearer: String,
        @Query("case_id") caseId: String? = null,
        @Query("search") search: String? = null,
        @Query("document_type") documentType: String? = null,
        @Query("skip") skip: Int = 0,
        @Query("limit") limit: Int = 100
    ): Response<List<DocumentItem>>

    /**
     * Both dates are required here, unlike the optional range in getAppointments.
     */
    @GET("calendar/events")
    suspend fun getCalendarEvents(
        @Header("Authorization") bearer: String,
        @Query("date_from") dateFrom: String,
        @Query("date_to") dateTo: String
    ): Response<CalendarEventsResponse>

    /**
     * No Authorization header is sent, so a booking can be made without an account.
     */
    @POST("appointments/guest")
    suspend fun createGuestAppointment(
        @Body body: GuestAppointmentRequest
    ): Response<GuestAppointmentResponse>
}

/**
 * Passes the build-time value through backendUrl, then strips one trailing slash, so "x/" becomes
 * "x" and "x//" becomes "x/".
 */
fun userDashboardBaseUrl(): String {
    return backendUrl(BuildConfig.USER_DASHBOARD_BASE).removeSuffix("/")
}
