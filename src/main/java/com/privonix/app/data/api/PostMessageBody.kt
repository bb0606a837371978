package com.privonix.app.data.api

/** Body of an appointment chat message; the JSON key is `content`. */
data class PostMessageBody(val content: String)
