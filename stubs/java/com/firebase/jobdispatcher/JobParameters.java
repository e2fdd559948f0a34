// Stand-in for Firebase JobDispatcher's job parameters (the library is not served); the app uses no member.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
