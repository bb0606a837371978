package com.privonix.app

import android.app.Application
import com.privonix.app.data.api.RetrofitModule
import com.privonix.app.data.local.TokenManager

/**
 * Application class for Privonix.
 * 
 * Initializes app-wide dependencies like Retrofit with TokenManager.
 */
class PrivonixApp : Application() {
    
    /**
     * Assigned in onCreate, before any activity starts; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tokenManager: TokenManager
        private set
    
    override fun onCreate() {
        super.onCreate()
        
        // Initialize TokenManager
        tokenManager = TokenManager(this)
        
        // Initialize Retrofit with TokenManager
        RetrofitModule.init(tokenManager)
    }
}
