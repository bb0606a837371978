package com.privonix.app.data.api

import com.privonix.app.data.local.TokenManager
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitModule {
    private var tokenManager: TokenManager? = null

    /**
     * Until this runs, `tokenManager` is null and requests go out with no Authorization header.
     */
    fun init(tokenManager: TokenManager) {
        this.tokenManager = tokenManager
    }

    /**
     * HEADERS level: bodies of non-auth calls (meeting and guest tokens, personal data) are not
     * logged, and the Authorization header is masked.
     */
    private val logging: HttpLoggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.HEADERS
        redactHeader("Authorization")
    }

    // Auth request and response bodies carry credentials and tokens, so only headers are logged
    private val authLogging: HttpLoggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.HEADERS
        redactHeader("Authorization")
        redactHeader("Cookie")
        redactHeader("Set-Cookie")
    }

    private fun authInterceptor(): Interceptor = Interceptor { chain ->
        val req = chain.request()
        // The token is read on every request, so a newly stored token applies without rebuilding
        // the client.
        val token = tokenManager?.getAccessToken()
        val reqBuilder = req.newBuilder()
            .header("Content-Type", "application/json")
        // A caller-supplied Authorization header wins over the stored token.
        val existingAuth = req.header("Authorization")
        if (!existingAuth.isNullOrBlank()) {
            reqBuilder.header("Authorization", existingAuth)
        } else if (!token.isNullOrBlank()) {
            reqBuilder.header("Authorization", "Bearer $token")
        }
        chain.proceed(reqBuilder.build())
    }

    /**
     * The auth interceptor runs before logging, so logs show the added header, redacted.
     */
    private val okHttp: OkHttpClient = OkHttpClient.Builder()
        .protocols(listOf(Protocol.HTTP_1_1))
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .addInterceptor(authInterceptor())
        .addInterceptor(logging)
        .build()

    // Auth calls use their own client without the auth interceptor. The Retrofit instances are
    // built on first use, so the base URLs (and the privonix.backend setting) are read then.
    private val authRetrofit: Retrofit by lazy { Retrofit.Builder()
        .baseUrl("${authApiBaseUrl()}/")
        .client(
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(authLogging)
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create())
        .build() }

    private val dashboardRetrofit: Retrofit by lazy { Retrofit.Builder()
        .baseUrl("${userDashboardBaseUrl()}/")
        .client(okHttp)
        .addConverterFactory(GsonConverterFactory.create())
        .build() }

    // Founder, TTS and Research share the AI-Orchestra service
    private val aiOrchestraRetrofit: Retrofit by lazy { Retrofit.Builder()
        .baseUrl("${aiOrchestraBaseUrl()}/")
        .client(okHttp)
        .addConverterFactory(GsonConverterFactory.create())
        .build() }

    /**
     * Each access builds a new proxy, so cache the result where it is reused.
     */
    val authApi: AuthApi get() = authRetrofit.create(AuthApi::class.java)
    val userDashboardApi: UserDashboardApi get() = dashboardRetrofit.create(UserDashboardApi::class.java)
    val founderAgentApi: FounderAgentApi get() = aiOrchestraRetrofit.create(FounderAgentApi::class.java)
    val ttsApi: TtsApi get() = aiOrchestraRetrofit.create(TtsApi::class.java)
    val researchApi: ResearchApi get() = aiOrchestraRetrofit.create(ResearchApi::class.java)
}
