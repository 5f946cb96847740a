package net.telrario.officereader.ui.activities;

// Work the office viewer holds back until it resumes (and runs once before it is torn down).
public interface PendingResumeAction extends Runnable {
}
