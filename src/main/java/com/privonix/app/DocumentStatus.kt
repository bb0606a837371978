/*
 * Lists the three document states; DocItem carries one as its status field.
 */
package com.privonix.app

enum class DocumentStatus { REVIEWED, PENDING, FLAGGED }
