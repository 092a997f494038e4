# Stand-in for the Hugging Face `datasets` library: an in-memory Dataset of rows with the members the table uses.
import csv


def _value(text):
    if text == '':
        return None
    for kind in (int, float):
        try:
            return kind(text)
        except ValueError:
            pass
    return text


class Dataset:
    def __init__(self, rows, column_names):
        self._rows = rows
        self.column_names = list(column_names)

    @classmethod
    def from_csv(cls, path):
        with open(path, newline='') as f:
            reader = csv.DictReader(f)
            return cls([{k: _value(v) for k, v in row.items()} for row in reader], reader.fieldnames)

    def __len__(self):
        return len(self._rows)

    def __getitem__(self, key):
        if isinstance(key, str):
            return [row[key] for row in self._rows]
        return dict(self._rows[key])

    def sort(self, column_names, reverse=False):
        names = [column_names] if isinstance(column_names, str) else column_names
        reverses = reverse if isinstance(reverse, list) else [reverse] * len(names)
        rows = list(self._rows)
        for name, rev in reversed(list(zip(names, reverses))):
            present = sorted((row for row in rows if row[name] is not None), key=lambda row: row[name], reverse=rev)
            rows = present + [row for row in rows if row[name] is None]
        return Dataset(rows, self.column_names)

    def filter(self, function):
        return Dataset([row for row in self._rows if function(dict(row))], self.column_names)
